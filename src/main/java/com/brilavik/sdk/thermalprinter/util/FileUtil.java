package com.brilavik.sdk.thermalprinter.util;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.brilavik.sdk.thermalprinter.PrinterException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.util.Locale;

/**
 * This class is the file utility.
 */
public class FileUtil{

	/**
	 *FILE_HEADER_BMP sets file header bytes of bitmap.
	 *FILE_HEADER_JPEG sets file header bytes of JPEG.
	 *FILE_HEADER_HTML sets file headers of HTML standard.
	 */
	private static final byte[] FILE_HEADER_BMP = {0x42, 0x4D};
	/**
	 * These are the standard leading bytes of the formats: "BM" for BMP and the start-of-image
	 * marker 0xFF 0xD8 for JPEG. Only these two bytes are compared, so the rest of the file is
	 * never checked.
	 */
	private static final byte[] FILE_HEADER_JPEG = {(byte)0xFF, (byte)0xD8};
	/**
	 * These prefixes are matched against the upper-cased first line, so they must stay in upper
	 * case. A lower-case entry could never match.
	 */
	private static final String[] FILE_HEADER_HTML = {"<!DOCTYPE", "<HTML"};

	/**
	 *This is the ENCODE_UTF8.
	 */
	public static final String ENCODE_UTF8 = "UTF8";

	/**
	 *The file header check of BitMap (*.bmp) is performed.
	 *@param file Specifies the file for check.
	 *@return      Returns true when BitMap. Returns false when no BitMap.
	 *@exception PrinterException
	 */
	public static boolean checkBmpFile(File file) throws PrinterException{

		boolean ret = true;
		FileInputStream fis = null;

		try{
			fis = new FileInputStream(file);

			byte []buf = new byte[FILE_HEADER_BMP.length];
			// An empty or one-byte file makes read return -1 or 1, so the length test reports
			// false instead of comparing bytes that were never read.
			int length = fis.read(buf);

			if (length != FILE_HEADER_BMP.length){
				ret = false;
			}else{
				for(int i = 0; i < FILE_HEADER_BMP.length; i++){
					if (buf[i] != FILE_HEADER_BMP[i]){
						ret = false;
						break;
					}
				}
			}

		}catch (IOException e){
			// Every IOException is reported as -302, including FileNotFoundException for a missing
			// file, so the message does not always describe the real cause.
			throw new PrinterException(-302, "The specified file is being used by another process.");
		}finally{

			closeStream(fis);

		}

		return ret;

	}

	/**
	 *The file header check of JPEG (*.jpg) is performed.
	 *@param file Specifies the file for check.
	 *@return      Returns true when JPEG. Returns false when no JPEG.
	 *@exception PrinterException
	 */
	public static boolean checkJpegFile(File file) throws PrinterException{

		boolean ret = true;
		FileInputStream fis = null;

		try{
			fis = new FileInputStream(file);

			byte []buf = new byte[FILE_HEADER_JPEG.length];
			int length = fis.read(buf);

			if (length != FILE_HEADER_JPEG.length){
				ret = false;
			}else{
				for(int i = 0; i < FILE_HEADER_JPEG.length; i++){
					if (buf[i] != FILE_HEADER_JPEG[i]){
						ret = false;
						break;
					}
				}
			}

		}catch (IOException e){
			// As in checkBmpFile, a missing file is also reported as -302.
			throw new PrinterException(-302, "The specified file is being used by another process.");
		}finally{

			closeStream(fis);

		}

		return ret;

	}

	/**
	 *The file header check of HTML (*.html) is performed.
	 *@param file Specifies the file for check.
	 *@return      Returns true when HTML. Returns false when no HTML.
	 *@exception PrinterException
	 */
	public static boolean checkHtmlFile(File file) throws PrinterException{

		boolean ret = false;
		FileInputStream fis = null;
		InputStreamReader isr = null;
		BufferedReader br = null;

		try{
			fis = new FileInputStream(file);
			isr = new InputStreamReader(fis, ENCODE_UTF8);
			br = new BufferedReader(isr);

			// Only the first line is examined. Leading blank lines or whitespace before the
			// doctype make the result false. An empty file gives null and also false.
			String buf = br.readLine();
			if (buf != null){
				// A fixed locale keeps upper-casing independent of the device default, so the
				// prefix test behaves the same everywhere.
				buf = buf.toUpperCase(Locale.ENGLISH);
				for(int i = 0; i < FILE_HEADER_HTML.length; i++){
					if (buf.startsWith(FILE_HEADER_HTML[i])){

						ret = true;
						break;
					}
				}
			}

		}catch (IOException e){
			throw new PrinterException(-302, "The specified file is being used by another process.");
		}finally{

			// The wrapper is closed first, which also closes the wrapped reader and stream. The
			// later calls repeat the close harmlessly, and every call tolerates null when
			// construction failed part way.
			closeReader(br);
			closeReader(isr);
			closeStream(fis);

		}

		return ret;

	}

	/**
	 *The number of styles used by HTML is counted.<br>
	 *If number of '{' and '}' don't match then return -1.
	 *@param file Specifies the file for count.
	 *@return      <p>0:No style</p>
	 *             <p>1 or more:Number of style</p>
	 *             <p>-1:Number of styles is not matched between '{' and '}'</p>
	 *@exception PrinterException
	 */
	public static int countStyleNum(File file) throws PrinterException{

		int ret = 0;
		FileInputStream fis = null;
		InputStreamReader isr = null;
		BufferedReader br = null;

		try{
			fis = new FileInputStream(file);
			isr = new InputStreamReader(fis, ENCODE_UTF8);
			br = new BufferedReader(isr);

			int buf;
			int start = 0;
			// Every '{' adds one, however deeply nested and wherever it appears. For example
			// "a{b{}}c{}" gives 3.
			while ((buf = br.read()) != -1){
				switch(buf){
				case '{':
					ret++;
					start++;
					break;
				case '}':
					start--;
					// A '}' with no open '{' before it gives -1 at once. The finally block still
					// closes the readers on this early return.
					if (start < 0){
						ret = -1;
						return ret;
					}
					break;
				default:
					break;
				}
			}

			// Braces left open at the end of the file also give -1, so 1 or more is only returned
			// for balanced input.
			if (start != 0){
				ret = -1;
			}

		}catch (IOException e){
			throw new PrinterException(-302, "The specified file is being used by another process.");
		}finally{

			closeReader(br);
			closeReader(isr);
			closeStream(fis);

		}

		return ret;

	}

	/**
	 *The stream of InputStream is closed.
	 *@param is Specifies the stream to be closed.
	 */
	public static void closeStream(InputStream is){

		if (is != null){
			try {
				is.close();
			} catch (IOException e) {}
		}

	}

	/**
	 *The stream of OutputStream is closed.
	 *@param os Specifies the stream to be closed.
	 */
	public static void closeStream(OutputStream os){

		if (os != null){
			try {
				os.close();
			} catch (IOException e) {}
		}

	}

	/**
	 *The stream of Reader is closed.
	 *@param r Specifies the stream to be closed.
	 */
	public static void closeReader(Reader r){

		if (r != null){
			try {
				r.close();
			} catch (IOException e) {}
		}

	}

	/**
	 *Revises bitmap as monochrome.
	 *@param bitmap      Specifies the data of the image to be revised.
	 *@return             Returns the data of monochrome image.
	 *@exception PrinterException
	 */
	public static Bitmap getMonoChromeImage(Bitmap bitmap) throws PrinterException{

		Bitmap ret = null;

		if (bitmap == null){
			throw new PrinterException(-303, "File is invalid.");
		}


		// An immutable bitmap is replaced by a mutable RGB_565 copy, and the caller's bitmap is
		// left as it was. A mutable bitmap is converted in place and returned as the same object.
		if (!bitmap.isMutable()){
			bitmap = bitmap.copy(Bitmap.Config.RGB_565, true);
		}

		try{
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();

			int []pixel = new int[width * height];
			bitmap.getPixels(pixel, 0, width, 0, 0, width, height);

			for(int x = 0; x < width; x++){
				for(int y = 0; y < height; y++){

					int col = pixel[y * width + x];
					int red = Color.red(col);
					int green = Color.green(col);
					int blue = Color.blue(col);

					// Integer average of the three channels, with alpha ignored. For example
					// (100+150+140)/3 = 130, which is not below 128, so the pixel becomes white.
					// An average of 127 or less becomes black.
					int average = (red + green + blue) / 3;
					red = green = blue = average < 128 ? 0x00 : 0xFF;
					pixel[y * width + x] = Color.rgb(red, green, blue);

				}
			}

			// Writing the pixels back is required, because getPixels only filled a separate array.
			bitmap.setPixels(pixel, 0, width, 0, 0, width, height);
			ret = bitmap;

		}catch(IllegalStateException e){
			throw new PrinterException(-303, "File is invalid.");
		}catch(IllegalArgumentException e){
			throw new PrinterException(-303, "File is invalid.");
		}catch(ArrayIndexOutOfBoundsException e){
			throw new PrinterException(-303, "File is invalid.");
		}

		return ret;

	}

	/**
	 *Creates the raster bit data of the image.
	 *@param bitmap      Specifies the data of the image to be converted.
	 *@return             Returns the image data.
	 *@exception PrinterException
	 */
	public static byte[] getRasterBitImage(Bitmap bitmap) throws PrinterException{

		byte []ret = null;

		if (bitmap == null){
			throw new PrinterException(-303, "File is invalid.");
		}

		int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        int []pixel = new int[width * height];
        try {
			bitmap.getPixels(pixel, 0, width, 0, 0, width, height);
		} catch (IllegalArgumentException e) {
			throw new PrinterException(-303, "File is invalid.");
		} catch (ArrayIndexOutOfBoundsException e) {
			throw new PrinterException(-303, "File is invalid.");
		}

		// Bytes per row, rounded up to whole bytes. For example a width of 10 gives 1 + 1 = 2
		// bytes.
		int size = width / 8;
		if ((width % 8) != 0){
			size++;
		}
		// Rows are packed back to back with no separator. A bitmap 10 wide and 3 high gives 2 * 3
		// = 6 bytes.
		ret = new byte[size * height];

		int offset = 0;
		for(int i = 0; i < height; i++){
			// Each row array has exactly size bytes, so offset advances by size and ends at
			// ret.length.
			byte []rowData = createRowBitData(pixel, width, i);
			System.arraycopy(rowData, 0, ret, offset, rowData.length);

			offset += rowData.length;
		}

		return ret;

	}

	// Packs one pixel row into bytes, MSB first; a black pixel sets its bit.
	private static byte[] createRowBitData(int []pixel, int width, int y){

        byte ret[] = null;
        int val = 0x00;
        int lastBitCnt = 0;
        int i = 0;
        int offset = 0;

        int arraySize = width / 8;

        lastBitCnt = width % 8;
        if (lastBitCnt != 0){
        	arraySize++;
        }

        ret = new byte[arraySize];

        // end is the first index after row y, clamped to the array length.
        int end = (pixel.length >= (y + 1) * width) ? ((y + 1) * width) : pixel.length;
		// The condition i < end - 7 admits a group only when all eight pixels i..i+7 lie in the
		// row. The remaining pixels are left for the tail below.
		for(i = y * width; i < end - 7; i += 8){

			// Only pure black, with RGB all zero and alpha ignored, sets a bit. Any grey pixel
			// counts as white, so input should first pass through getMonoChromeImage.
			boolean chkBlack = ((pixel[i] & 0xFFFFFF) == 0) ? true : false; val += (chkBlack ? 0x80 : 0);
            chkBlack = ((pixel[i + 1] & 0xFFFFFF) == 0) ? true : false; val += (chkBlack ? 0x40 : 0);
            chkBlack = ((pixel[i + 2] & 0xFFFFFF) == 0) ? true : false; val += (chkBlack ? 0x20 : 0);
            chkBlack = ((pixel[i + 3] & 0xFFFFFF) == 0) ? true : false; val += (chkBlack ? 0x10 : 0);
            chkBlack = ((pixel[i + 4] & 0xFFFFFF) == 0) ? true : false; val += (chkBlack ? 0x08 : 0);
            chkBlack = ((pixel[i + 5] & 0xFFFFFF) == 0) ? true : false; val += (chkBlack ? 0x04 : 0);
            chkBlack = ((pixel[i + 6] & 0xFFFFFF) == 0) ? true : false; val += (chkBlack ? 0x02 : 0);
            chkBlack = ((pixel[i + 7] & 0xFFFFFF) == 0) ? true : false; val += (chkBlack ? 0x01 : 0);

            ret[offset] = (byte)val;
            offset++;

            // val is reset after every full byte, so the tail loop starts from zero.
            val = 0x00;

        }

        // The number of padding bits in the last byte. A width of 10 leaves 2 pixels, so the shift
        // is 6.
        lastBitCnt = (lastBitCnt != 0) ? (8 - lastBitCnt) : 0;
        if (lastBitCnt > 0){
        	for(; i < end; i++){

        		boolean chkBlack = ((pixel[i] & 0xFFFFFF) == 0) ? true : false; val = (val << 1) + (chkBlack ? 1 : 0);

        	}

        	// The leftover bits are moved to the high end. For example black then white gives
        	// 0b10, shifted by 6 to 0x80, and the padding bits print as white.
        	val = val << lastBitCnt;
        	ret[offset] = (byte)(val & 0xFF);

        }

        return ret;

    }

}
