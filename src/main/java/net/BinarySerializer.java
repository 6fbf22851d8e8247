/*
 * Reads and writes a bit field of an int, from firstBit up to but not including lastBit.
 */
package net;

public class BinarySerializer {
	
	public static int BitsValue(int data,int firstBit,int lastBit) { 
//		清除低于firstBit的位
	    int mask = -1 << firstBit;
	    data &= mask;  
//		清除从lastBit起的高位
	    mask = -1 >>> (32 - lastBit);
	    data &= mask; 
//		将结果移到最右边
	    return data >>> firstBit;
	} 

	/**
	 * Example: data 0xFF, value 2, bits 2 to 5 keeps low 3 and high 0xE0, puts 8 between them, and
	 * gives 0xEB.
	 */
	public static int SetBitsValue(int data, int value,int firstBit,int lastBit){
//	 保留data中低于firstBit的位
	    int low = data & (int) ((1L << firstBit) - 1);
//	设置value的值放到第firstBit到lastBit位
	    value = value << (32 - (lastBit - firstBit)) >>> (32 - (lastBit - firstBit)) << firstBit;  
//	保留data中从lastBit起的高位
	    int high = data & (int) (-1L << lastBit);
//	三个值或在一起
	    return low | value | high;
	}

}
