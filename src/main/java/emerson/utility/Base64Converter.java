/*
 * Encodes a string as standard Base64 text with '=' padding. The constructor stores the input and
 * convert() does all the work: it takes the string's US-ASCII bytes, packs each group of three
 * into a 24-bit number, splits that into four 6-bit values, maps each value to the Base64 alphabet
 * and overwrites the trailing slots with padding. main runs one sample conversion and prints the
 * result.
 */
package emerson.utility;

import java.io.UnsupportedEncodingException;

// Implementation of a Base64 String converter for ASCII input, with '=' padding.
public class Base64Converter {
	/**
	 * Input text read by convert(); it is set only by the constructor, so each instance encodes a
	 * single string.
	 */
	String toConvert;
	
	public static void main(String args[]) {
		Base64Converter quickTest = new Base64Converter("AlcoID:199");
		System.out.println(quickTest.convert());
	}
	
	/**
	 * The input is stored as given; nothing is encoded until convert() is called.
	 */
	public Base64Converter(String input) {
		toConvert = input;
	}
	
	public String convert() {
		// Rounds the input length up to whole groups of three, giving four output characters per
		// group. A 10-character input gives 4*(12/3) = 16, and an empty string gives 0, so
		// convert() returns "".
		int base64Length = 4 * ((toConvert.length() + 2) / 3);
		char[] base64Chars = new char[base64Length];
		int tempByte = 0;
		int take = 0;
		// Holds one 6-bit value (0 to 63) for each output character, in output order.
		byte[] base64Numbers = new byte[base64Length];
		byte[] characterBytes = null;
		try {
			characterBytes = toConvert.getBytes("US-ASCII");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Pack each group of three bytes into 24 bits and split it into four 6-bit values
		for(int i = 0; i < base64Length / 4; i++) {
			// Picks how many bytes the current group really has. For a 10-character input at i =
			// 3, 9+2 > 10 means only one byte is left. Missing bytes count as zero, so their 6-bit
			// slots come out as 0 and are replaced by '=' later.
			if(i*3 + 2 > toConvert.length())
				tempByte = characterBytes[i*3] * 256*256;
			else if(i*3 + 3 > toConvert.length()) {
				tempByte = characterBytes[i*3] * 256*256;
				tempByte += characterBytes[i*3 + 1] * 256;
			}
			else {
				tempByte = characterBytes[i*3] * 256*256;
				tempByte += characterBytes[i*3 + 1] * 256;
				tempByte += characterBytes[i*3 + 2];
			}
			// Takes the 6-bit values off from the lowest end, filling slots 3, 2 and 1 from right
			// to left. For "Man" (77, 97, 110) the packed value is 5071214, and successive
			// remainders give 46, 5 and 22, leaving 19. These map to "TWFu".
			take = tempByte % 64;
			base64Numbers[i*4 + 3] = (byte) take;
			tempByte = tempByte - take;
			tempByte /= 64;
			take = tempByte % 64;
			base64Numbers[i*4 + 2] = (byte) take;
			tempByte = tempByte - take;
			tempByte /= 64;
			take = tempByte % 64;
			base64Numbers[i*4 + 1] = (byte) take;
			tempByte = tempByte - take;
			tempByte /= 64;
			// After three divisions by 64, only the top 6 bits of the 24-bit group are left, and
			// they form the first character.
			base64Numbers[i*4] = (byte) tempByte;
		}
		for(int i = 0; i < base64Numbers.length; i++) {
			// Maps 0–25 to 'A'–'Z', 26–51 to 'a'–'z', 52–61 to '0'–'9', then 62 to '+' and 63 to
			// '/'.
			if(base64Numbers[i] == 0) base64Chars[i] = 'A';
			else if(base64Numbers[i] == 1) base64Chars[i] = 'B';
			else if(base64Numbers[i] == 2) base64Chars[i] = 'C';
			else if(base64Numbers[i] == 3) base64Chars[i] = 'D';
			else if(base64Numbers[i] == 4) base64Chars[i] = 'E';
			else if(base64Numbers[i] == 5) base64Chars[i] = 'F';
			else if(base64Numbers[i] == 6) base64Chars[i] = 'G';
			else if(base64Numbers[i] == 7) base64Chars[i] = 'H';
			else if(base64Numbers[i] == 8) base64Chars[i] = 'I';
			else if(base64Numbers[i] == 9) base64Chars[i] = 'J';
			else if(base64Numbers[i] == 10) base64Chars[i] = 'K';
			else if(base64Numbers[i] == 11) base64Chars[i] = 'L';
			else if(base64Numbers[i] == 12) base64Chars[i] = 'M';
			else if(base64Numbers[i] == 13) base64Chars[i] = 'N';
			else if(base64Numbers[i] == 14) base64Chars[i] = 'O';
			else if(base64Numbers[i] == 15) base64Chars[i] = 'P';
			else if(base64Numbers[i] == 16) base64Chars[i] = 'Q';
			else if(base64Numbers[i] == 17) base64Chars[i] = 'R';
			else if(base64Numbers[i] == 18) base64Chars[i] = 'S';
			else if(base64Numbers[i] == 19) base64Chars[i] = 'T';
			else if(base64Numbers[i] == 20) base64Chars[i] = 'U';
			else if(base64Numbers[i] == 21) base64Chars[i] = 'V';
			else if(base64Numbers[i] == 22) base64Chars[i] = 'W';
			else if(base64Numbers[i] == 23) base64Chars[i] = 'X';
			else if(base64Numbers[i] == 24) base64Chars[i] = 'Y';
			else if(base64Numbers[i] == 25) base64Chars[i] = 'Z';
			else if(base64Numbers[i] == 26) base64Chars[i] = 'a';
			else if(base64Numbers[i] == 27) base64Chars[i] = 'b';
			else if(base64Numbers[i] == 28) base64Chars[i] = 'c';
			else if(base64Numbers[i] == 29) base64Chars[i] = 'd';
			else if(base64Numbers[i] == 30) base64Chars[i] = 'e';
			else if(base64Numbers[i] == 31) base64Chars[i] = 'f';
			else if(base64Numbers[i] == 32) base64Chars[i] = 'g';
			else if(base64Numbers[i] == 33) base64Chars[i] = 'h';
			else if(base64Numbers[i] == 34) base64Chars[i] = 'i';
			else if(base64Numbers[i] == 35) base64Chars[i] = 'j';
			else if(base64Numbers[i] == 36) base64Chars[i] = 'k';
			else if(base64Numbers[i] == 37) base64Chars[i] = 'l';
			else if(base64Numbers[i] == 38) base64Chars[i] = 'm';
			else if(base64Numbers[i] == 39) base64Chars[i] = 'n';
			else if(base64Numbers[i] == 40) base64Chars[i] = 'o';
			else if(base64Numbers[i] == 41) base64Chars[i] = 'p';
			else if(base64Numbers[i] == 42) base64Chars[i] = 'q';
			else if(base64Numbers[i] == 43) base64Chars[i] = 'r';
			else if(base64Numbers[i] == 44) base64Chars[i] = 's';
			else if(base64Numbers[i] == 45) base64Chars[i] = 't';
			else if(base64Numbers[i] == 46) base64Chars[i] = 'u';
			else if(base64Numbers[i] == 47) base64Chars[i] = 'v';
			else if(base64Numbers[i] == 48) base64Chars[i] = 'w';
			else if(base64Numbers[i] == 49) base64Chars[i] = 'x';
			else if(base64Numbers[i] == 50) base64Chars[i] = 'y';
			else if(base64Numbers[i] == 51) base64Chars[i] = 'z';
			else if(base64Numbers[i] == 52) base64Chars[i] = '0';
			else if(base64Numbers[i] == 53) base64Chars[i] = '1';
			else if(base64Numbers[i] == 54) base64Chars[i] = '2';
			else if(base64Numbers[i] == 55) base64Chars[i] = '3';
			else if(base64Numbers[i] == 56) base64Chars[i] = '4';
			else if(base64Numbers[i] == 57) base64Chars[i] = '5';
			else if(base64Numbers[i] == 58) base64Chars[i] = '6';
			else if(base64Numbers[i] == 59) base64Chars[i] = '7';
			else if(base64Numbers[i] == 60) base64Chars[i] = '8';
			else if(base64Numbers[i] == 61) base64Chars[i] = '9';
			else if(base64Numbers[i] == 62) base64Chars[i] = '+';
			else if(base64Numbers[i] == 63) base64Chars[i] = '/';
		}
		// A remainder of 1 means the last group had one real byte, so two characters are padding.
		// A remainder of 2 means one padding character. Either way, '=' replaces the 'A' made from
		// the zero-filled bits.
		if(toConvert.length() % 3 == 1) {
			base64Chars[base64Length-1] = '=';
			base64Chars[base64Length-2] = '=';
		} else if(toConvert.length() % 3 == 2) {
			base64Chars[base64Length-1] = '=';
		}
		return new String(base64Chars);
	}
}
