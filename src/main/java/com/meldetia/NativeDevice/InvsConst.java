/*
 * Constants for a card reader: numeric command codes, state values, two key strings and tables of
 * ethnic-group names. In Nation, indices 1 to 56 hold the 56 group names, so a numeric code can
 * index it directly, and indices 0 and 57 both hold 未知 (unknown).
 */
package com.meldetia.NativeDevice;

public class InvsConst {
    //返回数据行为
    public final static int Cmd_NoCmd = 0;
    public final static int Cmd_ConnDev = 1;    //打开设备
    public final static int Cmd_ScanDev = 2;    //匹配号码
    public final static int Cmd_CloseDev = 3;	//关闭设备
    public final static int Cmd_FindCard = 4;	//寻卡
    public final static int Cmd_SelCard = 5;	//选卡
    public final static int Cmd_ReadCard = 6;	//读卡
    public final static int Cmd_PackReadCard = 7;//联调读卡
    public final static int Cmd_GetBat = 8;	//电池电量
    public final static int Cmd_GetState = 9;		//获取状态
    /**
     * Codes run 0 to 13, then 15, 16 and 20 to 23; 14 and 17 to 19 are not assigned.
     */
    public final static int Cmd_SetState = 10;
    public final static int Cmd_SetState1 = 11;
    public final static int Cmd_SetState2 = 12;
    public final static int Cmd_SetState3 = 13;
    public final static int Cmd_App = 15;
    public final static int Cmd_TestDev = 16;
    public final static int Cmd_SetKey = 20;   //设置key
    public final static int Cmd_GetKey = 21;   //获取Key
    public final static int Cmd_ReadCardKey = 22;   //key是否匹配
    public final static int Cmd_Wakeup = 23;//唤醒设备
    //读取状态信息
    public final static int State_Value1 = 1;
    public final static int State_Value2 = 2;
    public final static int State_Value3 = 3;
    //读取信息的位置
    public final static String msg = "invs.blt";
    public final static String msg1 = "invs.blt1";
    //民族名称
    public final static String Nation[]={"未知","汉","蒙古","回","藏","维吾尔","苗","彝","壮","布依","朝鲜","满",
            "侗","瑶","白","土家","哈尼","哈萨克","傣","黎","傈僳","佤","畲","高山","拉祜","水","东乡","纳西","景颇",
            "柯尔克孜","土","达斡尔","仫佬","羌","布朗","撒拉","毛难","仡佬","锡伯","阿昌","普米","塔吉克","怒","乌孜别克",
            "俄罗斯","鄂温克","德昂","保安","裕固","京","塔塔尔","独龙","鄂伦春","赫哲","门巴","珞巴","基诺","未知"};

    /**
     * Seven more labels at indices 0 to 6, including 入籍 (naturalized), 其他 (other) and 外国血统
     * (foreign descent).
     */
    public final static String Nation1[]={"芒人","摩梭人","革家人","穿青人","入籍","其他","外国血统"};
}
