/*
 * Builds command frames for the ID card reader and parses its card-read reply. getCmdData picks
 * the two command bytes, plus key bytes for a keyed read, and CmdData wraps them with header,
 * length and XOR checksum. checkHead and ChkSum let a caller verify a received frame before
 * IdCardByte2String cuts the text and photo out of it.
 */
package com.meldetia.NativeDevice;

import java.nio.charset.StandardCharsets;

/**
 * 身份证阅读器通信帧。
 * 命令帧：帧头 AA AA AA 96 69，长度(2 字节，高位在前，= 长度之后的字节数)，命令、参数，校验；
 * 应答帧：帧头，长度，状态 SW1 SW2 SW3(SW3 = 0x90 成功、0x9F 寻卡成功)，数据，校验。
 * 校验为长度字段起各字节的异或。
 */
public class InvsUtil {

    private static final byte[] HEAD = {(byte) 0xAA, (byte) 0xAA, (byte) 0xAA, (byte) 0x96, 0x69};

    /** 读卡应答中文字信息各项的字节数(UCS-2 小端)：姓名、性别、民族、出生、住址、身份证号、签发机关、有效期起、止 */
    private static final int[] TEXT_FIELDS = {30, 2, 4, 16, 70, 36, 30, 16, 16};

    /** 按命令代码(InvsConst.Cmd_*)组成命令帧，param 只用于带密钥读卡 */
    public static byte[] getCmdData(int cmd, byte[] param) {
        byte[] body;
        switch (cmd) {
            case InvsConst.Cmd_FindCard:
                body = new byte[]{0x20, 0x01};
                break;
            case InvsConst.Cmd_SelCard:
                body = new byte[]{0x20, 0x02};
                break;
            case InvsConst.Cmd_ReadCard:
                body = new byte[]{0x30, 0x01};
                break;
            case InvsConst.Cmd_App:
                body = new byte[]{0x30, 0x03};
                break;
            case InvsConst.Cmd_GetKey:
                body = new byte[]{(byte) 0xE2, 0x01};
                break;
            case InvsConst.Cmd_ReadCardKey:
                // A null or empty param gives just the two command bytes.
                int n = param == null ? 0 : param.length;
                body = new byte[2 + n];
                body[0] = (byte) 0xE2;
                body[1] = 0x02;
                if (n > 0) {
                    System.arraycopy(param, 0, body, 2, n);
                }
                break;
            default:
                // Any other code throws, so no frame is built for it.
                throw new IllegalArgumentException("unknown command " + cmd);
        }
        return CmdData(body);
    }

    /** 给命令内容加上帧头、长度与校验 */
    public static byte[] CmdData(byte[] body) {
        // len counts the body plus the checksum byte, which is the value the length field holds.
        int len = body.length + 1;
        byte[] frame = new byte[HEAD.length + 2 + len];
        System.arraycopy(HEAD, 0, frame, 0, HEAD.length);
        frame[5] = (byte) (len >> 8);
        frame[6] = (byte) len;
        System.arraycopy(body, 0, frame, 7, body.length);
        // The checksum covers the length field and the body, frame.length - 6 bytes starting at
        // index 5. For example, body 20 01 gives len 3 and the frame AA AA AA 96 69 00 03 20 01
        // 22, since 00^03^20^01 = 22.
        frame[frame.length - 1] = (byte) ChkSum(frame, 5, frame.length - 6);
        return frame;
    }

    /** buf[off, off+len) 的异或；含校验字节时为 0 即校验正确 */
    public static int ChkSum(byte[] buf, int off, int len) {
        int sum = 0;
        for (int i = off; i < off + len; i++) {
            // Bytes are sign-extended to int here, so high bits may be set; the final mask keeps
            // only the low 8 bits.
            sum ^= buf[i];
        }
        return sum & 0xFF;
    }

    public static boolean checkHead(byte[] buf) {
        if (buf == null || buf.length < HEAD.length) {
            return false;
        }
        for (int i = 0; i < HEAD.length; i++) {
            if (buf[i] != HEAD[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * 解析读卡应答帧：第 10、11 字节为文字信息长度，12、13 字节为照片长度，
     * 第 14 字节起为文字信息(UCS-2 小端)，其后为照片数据
     */
    public static InvsIdCard IdCardByte2String(byte[] buf) {
        // Both lengths are big-endian. The text fields below are cut at fixed sizes totalling 220
        // bytes, and textLen only places the photo. buf must hold at least 234 bytes and 14 +
        // textLen + photoLen bytes, or an IndexOutOfBoundsException is thrown.
        int textLen = ((buf[10] & 0xFF) << 8) | (buf[11] & 0xFF);
        int photoLen = ((buf[12] & 0xFF) << 8) | (buf[13] & 0xFF);
        String[] text = new String[TEXT_FIELDS.length];
        int pos = 14;
        for (int i = 0; i < TEXT_FIELDS.length; i++) {
            // trim removes leading and trailing spaces and control characters from each decoded
            // field.
            text[i] = new String(buf, pos, TEXT_FIELDS[i], StandardCharsets.UTF_16LE).trim();
            pos += TEXT_FIELDS[i];
        }
        InvsIdCard card = new InvsIdCard();
        card.name = text[0];
        // Sex codes "1" and "2" map to 男 and 女; anything else, an empty field included, gives 未知.
        card.sex = text[1].equals("1") ? "男" : text[1].equals("2") ? "女" : "未知";
        card.nation = nationName(text[2]);
        card.birth = text[3];
        card.address = text[4];
        card.idNo = text[5];
        card.police = text[6];
        card.start = text[7];
        card.end = text[8];
        card.wlt = new byte[photoLen];
        System.arraycopy(buf, 14 + textLen, card.wlt, 0, photoLen);
        return card;
    }

    private static String nationName(String code) {
        try {
            // Leading zeros parse away, so "05" reads index 5; a negative, too large or
            // non-numeric code is returned as its raw text.
            int i = Integer.parseInt(code);
            if (i >= 0 && i < InvsConst.Nation.length) {
                return InvsConst.Nation[i];
            }
        } catch (NumberFormatException e) {
            // 非数字代码原样返回
        }
        return code;
    }
}
