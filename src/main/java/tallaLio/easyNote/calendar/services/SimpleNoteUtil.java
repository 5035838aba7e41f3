/*
 * String helpers for phone numbers, CJK detection, byte-weighted truncation, symbol filtering and
 * email checks, together with small file and Base64 helpers. getByteCountString and
 * getStrByteCount share one weighting, built on isChinaChar: 2 for each CJK ideograph and 1 for
 * any other char. getSplitCharIndex tests each char against commPunctuationRegex through
 * isInclude. All methods are static and share no state.
 */
package tallaLio.easyNote.calendar.services;

import android.text.TextUtils;
import android.util.Base64;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SimpleNoteUtil {
	//句号与换行符规则
	public static final String commPunctuationRegex = "[.。\n]";
	public static final String EMPTY = "";

	/*去掉字符串中不需要的字符串(+86及拨号前缀)*/
	public static String removeRedundanceStr(String telphoneNum) {
		String retTelphoneNum = null;
		/*检测电话号码是否为空*/
		if (TextUtils.isEmpty(telphoneNum)) {
			return retTelphoneNum;
		}
		
		retTelphoneNum = telphoneNum;
		String[] specialCharArray = new String[] { "17951", "12593", "17910",
				"17911", "11808", "12953" };
		if (retTelphoneNum.length() < 5) {
			return retTelphoneNum;
		}
		
		if (retTelphoneNum.contains("+86")) {
			retTelphoneNum = retTelphoneNum.replace("+86", "");
		}
		
		for (int i = 0; i < specialCharArray.length; i++) {
			if (retTelphoneNum.length() < 5) {
				break;
			}
			
			String specialChar = specialCharArray[i];
			if (specialChar.equals(retTelphoneNum.substring(0, 5))) {
				retTelphoneNum = retTelphoneNum.replaceFirst(specialChar, "");
			}
		}

		return retTelphoneNum;
	}

	/** 判断字符串是否包含中文信息
	 * 
	 * @param content 字符串内容
	 * @return 返回判断结果，如果包含中文信息则返回true,否则返回false
	 */
	public static boolean isContainChinaChar(String content){
		boolean result = false;
		
		for(int i = 0; i < content.length() ; i++){	
			String retContent = content.substring(i, i + 1);
			
			result = isChinaChar(retContent);
			if(result){
				break;
			}
		}
		
		return result;
	}
	
	/**判断字符是否为中文字符
	 * 
	 * @param str 字符
	 * @return 判断结果
	 */
	public static boolean isChinaChar(String str)
	{
		if (TextUtils.isEmpty(str)) {
			return false;
		}
		
		// Matches exactly one char from U+4E00 to U+9FA5, so a longer string gives false.
		return str.matches("[\u4E00-\u9FA5]");
	}
	
	/** 根据字节数从字符串中获取相对应的字符串
	 * 
	 * @param content 源字符串
	 * @param count 需要选取的字节数
	 * @return 返回字符串
	 */
	public static String getByteCountString(String content, int count){
		String resultStr = null;
		if(TextUtils.isEmpty(content)){
			return resultStr;
		}
		
		int tempCount = 0;
		if(count > 0){
			// Newlines become spaces first, so the weighted length below and the returned text
			// both see a single line.
			content = content.replaceAll("\n", " ");
			if(getStrByteCount(content) > count){
				for(int i = 0; i < content.length(); i++){
					if(isChinaChar(String.valueOf(content.charAt(i)))){
						tempCount += 2;
					}else{
						tempCount += 1;
					}
					
					if(tempCount > count){
						resultStr = content.substring(0, i);
						break;
					}
				}
			}else{
				resultStr = content;
			}
		}else{
			resultStr = content;
		}
		
		return resultStr;
	}
	
	/** 获取字符串内容的字节数
	 * 
	 * @param content 字符串内容
	 * @return 返回字符串字节数
	 */
	public static int getStrByteCount(String content){
		int byteCount = 0;
		
		if(!TextUtils.isEmpty(content)){
			for(int i = 0; i< content.length(); i++){
				if(isChinaChar(String.valueOf(content.charAt(i)))){
					byteCount += 2;
				}else{
					byteCount += 1;
				}
			}
			return byteCount;
		}else{
			return byteCount;
		}
	}

	/**
	 * The character class must match the one in stringFilter, so that a string flagged here is one
	 * that stringFilter would change.
	 */
	public static boolean isNeedFilter(String str){
		String regEx = "[`~@#$%^&*()+=|{}''\\[\\]<>/~@#￥%……&*（）——+|{}【】‘”“’《》]";
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(str);
		return m.find();
	}
	
	/**过滤掉字符串中不需要的字符	
	 * 
	 * @param str 需要过滤的字符串
	 * @return 过滤后的字符串
	 */
	public static String stringFilter(String str){
		String regEx = "[`~@#$%^&*()+=|{}''\\[\\]<>/~@#￥%……&*（）——+|{}【】‘”“’《》]";
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(str);
		// trim runs after removal, so spaces left next to deleted symbols at either end are
		// dropped too.
		return m.replaceAll("").trim();
	}
	
	/** 和手机别名相关的一些处理（截去括号等符号及其后的内容）
	 * 
	 * @param aliasName 别名
	 * @return 返回数据
	 */
	public static String dualAliasName(String aliasName){
		String[] charArray = new String[]{"(", "[", "（", "【", "{", "<", "《", "/", "|", "\""};
		for(int i = 0; i < charArray.length; i++){
			String charStr = charArray[i];
			if(aliasName.contains(charStr)){
				int charIndex = aliasName.indexOf(charStr);
				aliasName = aliasName.substring(0, charIndex);
			}
		}
		
		return aliasName;
	}
	
	/**验证邮件格式是否正确
	 * 
	 * @param mail 邮件地址
	 * @return 验证结果
	 */
	public static boolean validateEmail(String mail) {
		if(TextUtils.isEmpty(mail))
		{
			return false;
		}
		
		Pattern p = Pattern.compile("^[_a-zA-Z0-9]+(\\.[_a-zA-Z0-9]+)*@[a-zA-Z0-9_-]+(\\.[a-z0-9A-Z-_]+)+$");
		Matcher m = p.matcher(mail);
		return m.matches();
	}
	
	/** 验证邮件的格式是否正确（可以批量）
	 * 
	 * @param mail 邮件地址
	 * @return 返回验证结果
	 */
	public static boolean validateBatchEmail(String mail)
	{
		// Starts true, so an empty string or one holding only separators and spaces passes.
		boolean result = true;
		String[] emailArray = mail.split(";");
		for(int i = 0; i < emailArray.length; i++){
			String emailStr = emailArray[i];
			emailStr = emailStr.replaceAll(" ", "");
			if ((!TextUtils.isEmpty(emailStr)) && (!validateEmail(emailStr)))
			{
				result = false;
				break;
			}
		}
		
		return result;
	}
	
	/**判断字符是否包含在给出的正则表达式规则中
	 * 
	 * @param item 判断字符
	 * @param regEx 给出的正则表达式规则
	 * @return 如果包含返回true,否则返回false
	 */
	public static boolean isInclude(String item, String regEx){
		boolean isInclude = false;
		
		if (TextUtils.isEmpty(item) || TextUtils.isEmpty(regEx)) {
			return isInclude;
		}
		
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(item);
		// find, not matches, so a match anywhere in item is enough.
		isInclude = m.find();
		return isInclude;
	}
	
	/**
	 * Returns the index of the first '.', '。' or newline, and -1 for empty content or when none is
	 * found.
	 */
	public static Integer getSplitCharIndex(String content) {
		if (TextUtils.isEmpty(content)) {
			return -1;
		}

		for (int i = 0; i < content.length(); i++) {
			String singleEle = content.substring(i, i + 1);
			if (isInclude(singleEle, commPunctuationRegex)) {
				return i;
			}
		}
		
		return -1;
	}
	
	/**保存数据到sd卡上
	 * 
	 * @param filePath
	 * @param content
	 */
	public static void saveContentToSdCard(String filePath, String content){
		// Empty content writes nothing, so an existing file is not emptied. Otherwise the file is
		// overwritten as UTF-8 with no trailing newline.
		if(TextUtils.isEmpty(filePath) || TextUtils.isEmpty(content)){
			return;
		}
		
		BufferedWriter writer = null;
		try {
			File target = new File(filePath);
			if(!target.exists()){
				target.createNewFile();
			}
			
			OutputStreamWriter write=new OutputStreamWriter(new FileOutputStream(target),"UTF-8");

			writer = new BufferedWriter(write);

			writer.write(content);
			writer.flush();
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if(writer != null) writer.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**确保目录存在（不存在则创建）并返回该路径
	 * 
	 * @param filePath 文件路径
	 * @return 返回目录路径
	 */
	public static String getExternalDir(String filePath){
		String retFilePath = null;
		
		if(TextUtils.isEmpty(filePath)){
			return retFilePath;
		}
		
		retFilePath = filePath;
		File file = new File(filePath);
		// The result of mkdirs is not checked, so the path comes back even when the folders could
		// not be made.
		if(!file.exists()){
			file.mkdirs();
		}
		
		return retFilePath;
	}
	
	/** 获取指定文件夹下的文件列表
	 * 
	 * @param filePath 文件夹的路径
	 * @param suffix 指定的后缀名
	 * @return 返回文件列表
	 */
	public static File[] getSuffixListFile(String filePath, final String suffix){
		File[] fileList = null;
		
		if(TextUtils.isEmpty(filePath)){
			return fileList;
		}
		File dirFile = new File(filePath);
		FileFilter filter = new FileFilter() {
			
			@Override
			public boolean accept(File pathname) {
				// Only the file name is lowercased, so a suffix containing capitals never matches.
				// listFiles gives null when the path is not a readable directory.
				String tmp = pathname.getName().toLowerCase();
				return tmp.endsWith(suffix);
			}
		};
		
		fileList = dirFile.listFiles(filter);
		return fileList;
	}
	
	/**
	 * Base64编码
	 * @param str 需要编码的字符串
	 * @return 编码后的字符串
	 */
	public static String base64Encode(String str) {		
		try {
			// Base64.DEFAULT wraps lines, so the result ends with a newline and long input gets
			// line breaks.
			return Base64.encodeToString(str.getBytes("UTF-8"), Base64.DEFAULT) ;			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return str ;			
		}			
	}
	
	/**
	 * Base64解码
	 * @param str 需要解码的字符串
	 * @return 解码后的字符串
	 */
	public static String base64Decode(String str) {
			// Base64.decode accepts the line breaks that base64Encode writes. The bytes are turned
			// into a string with the platform default charset.
			byte[] strByte = Base64.decode(str, Base64.DEFAULT);
			return new String(strByte);
	}
	
	/** 获取指定长度的字符串
	 * 
	 * @param content 源头字符串
	 * @param nSize 指定的字符串长度，nSize > 0
	 * @return 返回截取后的字符串
	 */
	public static String getString(String content, int nSize){
		// Null for empty content or a size of 0 or less. Content longer than nSize keeps nSize - 1
		// chars: "abcdef" with 4 gives "abc". Shorter content comes back whole.
		if(TextUtils.isEmpty(content) || nSize <= 0){
			return null;
		}
		
		if(content.length() > nSize){
			content = content.substring(0, nSize - 1);
		}
		
		return content;
	}
	
	/** 获取指定长度的字符串
	 * 
	 * @param content 源字符串
	 * @param nCount 指定长度
	 * @return 返回字符串
	 */
	public static String getCurLengthStr(String content, int nCount){
		// Returns "" rather than null for empty input. Longer content keeps exactly nCount chars:
		// "abcdef" with 4 gives "abcd".
		String retContent = "";
		
		if(TextUtils.isEmpty(content)){
			return retContent;
		}else if(content.length() > nCount){
			retContent = TextUtils.substring(content, 0, nCount);
		}else{
			retContent = content;
		}
		
		return retContent;
	}
}
