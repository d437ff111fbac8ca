/*
 * Helpers that turn ASCII hex digits into bytes and read big-endian byte arrays as ints. numtobyte
 * uses getNum for each character and packs each pair of digits into one byte.
 */
package com.galrarel.kys.devices.bodecoder;

public class UtilDigit {
	/*
     * 将十六进制字符数组转换成字节数组
     */
    public static byte[] numtobyte(byte[] num){
        if(num==null||num.length==0)return null;
        byte[] result;
        // An odd count gets a leading 0 value, which getNum reads as digit 0: "ABC" becomes 0x0A,
        // 0xBC.
        if(num.length % 2==0)
        result = new byte[(num.length/2)];//输入字符如果是两的倍数
        else
        {
            result = new byte[(num.length/2)+1];
            byte[] act_num = new byte[num.length + 1];
            act_num[0] = 0;
            for(int i = 0; i < num.length; i++)act_num[i+1] = num[i];
            num = act_num;
        }
        for(int i = 0, j, z = 0; i< num.length; i++){
            j = getNum(num[i]);
            // An even position holds the high digit and the odd position after it completes the
            // byte as high * 16 + low.
            if(i % 2==0){
                z = j; 
            }  
            else{
                z =(z*16)+j;
                if(i / 2 < result.length)result[i/2]=(byte)z;
            }
            
        }
        return result;
    }
    
    
    /**
	 * @param b
	 *            二进制数据
	 * @return 返回int数据
	 */
	public static int byte2Integer(byte[] b) {
		int value = 0;
		if(b!=null){
			for (int i = 0; i < b.length; i++) {
				// No length check here, unlike Testing.byte2Integer; {0x01, 0x00} gives 256.
				value = value | (((int)b[i] & 0xff)<<((b.length-i-1)*8));
			}
		}
		
		return value;
	}
    public static byte getNum(byte c)
    {
        // Cases are ASCII codes: 48 to 57 are '0' to '9', and 65 to 70 and 97 to 102 are 'A' to
        // 'F' in either case.
        switch(c)
        {
            case(48):return 0;
            case(49):return 1;
            case(50):return 2;
            case(51):return 3;
            case(52):return 4;
            case(53):return 5;
            case(54):return 6;
            case(55):return 7;
            case(56):return 8;
            case(57):return 9;
            case(97):
            case(65):return 10;
            case(98):
            case(66):return 11;
            case(99):
            case(67):return 12;
            case(100):
            case(68):return 13;
            case(101):
            case(69):return 14;
            case(102):
            case(70):return 15;
        }        
        // Any non-hex character counts as digit 0, so such input does not throw.
        return (byte) 0;//非十六进制字符
    }
}
