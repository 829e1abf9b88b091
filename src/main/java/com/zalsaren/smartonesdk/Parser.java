package com.zalsaren.smartonesdk;

/// <summary>
/// You can see here how a smartone works & adopted in case u want to make changes.
/// </summary>
public class Parser {

	/**
	 * Expects at least 18 bytes: bytes 0-16 are summed and byte 17 holds the checksum. Fewer bytes
	 * make the loop throw.
	 */
	public static void parseData(Device smartoneDevice, byte[] data)
	{	
		Integer checkSum = 0;		
		for (int thisByte = 0; thisByte <= 16; thisByte++)
			checkSum += 0x000000ff & ((int) data[thisByte]);

		//CHECKSUM IS NOT VALID
		if ((byte)(checkSum % 256) != data[17])
			return;

		// Java bytes are signed, so the cases are written as signed values; 0xD1 reaches here as
		// -47.
		switch (data[1]) {

		case -47: // 0xd1 -->[209]
			// Each field is a big-endian unsigned 16-bit pair; bytes 0x01 0x2C give 300.
			Integer fev1 = (0x000000ff & ((int) data[9])) * 256 + (0x000000ff & ((int) data[10]));
			Integer pef = (0x000000ff & ((int) data[7])) * 256 + (0x000000ff & ((int) data[8]));
			Integer eVol = (0x000000ff & ((int) data[11])) * 256 + (0x000000ff & ((int) data[12]));
			Integer pefTime = (0x000000ff & ((int) data[13])) * 256 + (0x000000ff & ((int) data[14]));
			Integer quality = (0x000000ff & ((int) data[5])) * 256 + (0x000000ff & ((int) data[6]));
			smartoneDevice.resultsUpdated(new Results(pef, fev1, quality, eVol, pefTime));
			break;
		case 27: // 0x1B
			smartoneDevice.testStopped();
			break;
		case 28: // 0x1C
			smartoneDevice.testRestarted();
			break;
		case 9: // 0x09
			// A flow packet with 0xFF in both bytes 2 and 3 ends the test instead of carrying
			// flows.
			Boolean isLastFlowPacket = ((data[2] == -1) & (data[3] == -1));
			if (isLastFlowPacket) // 0xFF FF
			{
				smartoneDevice.testStopped();
			} else {	// sequence of 5 signed 16-bit flows
				// Bytes 5-14 carry five flow pairs.
				for (Integer x = 5; x < 15; x += 2) {
					Integer flow = (0x000000ff & ((int)data[x]))*256+(0x000000ff&((int)data[x+1]));
					// Two's complement; 0xFF 0xFE reads 65534 and becomes -2.
					if (flow >= 32768) {
						flow = flow - 65536;
					}
					smartoneDevice.flowUpdated((int)flow);
				}
			}
			break;
		}
	}
}
