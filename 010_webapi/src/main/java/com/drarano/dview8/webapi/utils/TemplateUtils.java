/*
 * Validates OID strings and OID arithmetic expressions with anchored regular expressions. The two
 * expression checks first pass the text through checkBrackets, which checks how the parentheses
 * nest and strips them, and then match the flat result.
 */
package com.drarano.dview8.webapi.utils;

import com.drarano.dview8.common.utils.Utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.springframework.stereotype.Component;

/**
 * OID校验器
 *
 */
@Component
public class TemplateUtils {
	
	/**
	 * 是否只包含字母、数字、下划线和点
	 * @param str 原字符串
	 * @return true /false
	 */
	public boolean isSpecialChar(String str) {

		// True only when the whole non-empty string is letters, digits, underscores or dots, so ""
		// and "a-b" give false.
		String regEx = "^[a-zA-Z0-9_.]+$";
		Pattern p   =   Pattern.compile(regEx);
		Matcher m   =   p.matcher(str);
		return m.find();
	}
	/**
	 * 是否是一个合法的OID
	 * @param oid OID值
	 * @return true /false
	 */
	public boolean checkOid(String oid){

		if (Utils.isEmpty(oid)){
			return false;
		}
		String regEx = "^[0-9]+(\\.[0-9]+)+$";
		Pattern p   =   Pattern.compile(regEx);
		Matcher m   =   p.matcher(oid);
		return m.find();
	}

	/**
	 * 数字Oid表达式校验
	 * @param oidExpression oid表达式
	 * @return  true /false
	 */
	public boolean checkNumberOidExpression(String oidExpression){
		if (Utils.isEmpty(oidExpression)){
			return false;
		}
		oidExpression = checkBrackets(oidExpression);
		if (oidExpression == null){
			return false;
		}
		// Operands are the literal #{a} or a run of digits, joined by + - * or /; "(#{a}+1)*2" is
		// stripped to "#{a}+1*2" and passes.
		String rex = "^(#\\{a\\}|\\d+)([\\+\\-\\*\\/](#\\{a\\}|\\d+))*$" ;
		Pattern r = Pattern.compile(rex);
		Matcher m   =   r.matcher(oidExpression);
		return m.find();
	}

	/**
	 * 字符Oid表达式校验
	 * @param oidExpression oid表达式
	 * @return true /false
	 */
	public boolean checkStringOidExpression(String oidExpression){
		if (Utils.isEmpty(oidExpression)){
			return false;
		}
		oidExpression = checkBrackets(oidExpression);
		if (oidExpression == null){
			return false;
		}
		// Same shape as the numeric check, but only + may join operands, so "#{a}+1" passes and
		// "#{a}*2" fails.
		String rex = "^(#\\{a\\}|\\d+)([\\+](#\\{a\\}|\\d+))*$" ;
		Pattern r = Pattern.compile(rex);
		Matcher m   =   r.matcher(oidExpression);
		return m.find();
	}

	/**
	 * 校验括号是否匹配
	 * @param s 表达式
	 * @return 去掉括号后的表达式，不匹配时返回null
	 */
	public String checkBrackets(String s){
	    // Callers reject empty input before this, because charAt(0) would throw on an empty
	    // string.
	    if (s.charAt(0) == ')'){
	        return null;
        }
		Integer count = 0;
		for (int i = 0; i <s.length() ; i++) {
	        if (count < 0){
	            return null;
            }
			char c = s.charAt(i);
			// An opening parenthesis counts only at the start or after another '(' or an operator;
			// "2(3)" returns null at once.
			if(c=='('){
				if (i > 0){
				    char rec = s.charAt(i-1);
				    if (rec=='(' || rec =='+' || rec =='-' || rec =='/'|| rec =='*'){
                        count++;
                    }else{
				        return null;
                    }
                }else {
                    count ++;
                }
			}
			if(c==')'){
                if (i > 0 && i < s.length()-1){
                    char afc = s.charAt(i+1);
                    if (afc ==')' || afc =='+' || afc =='-' || afc =='*'|| afc =='/'){
                        count --;
                    }
                }else {
                    count --;
                }
			}
		}
		// A non-zero balance rejects the text, as does a negative one caught at the top of the
		// next pass; "((1)" ends at 1 and returns null.
		if (count != 0){
		    return null;
        }else {
            s = s.replaceAll("\\(","");
            s = s.replaceAll("\\)","");
        }
		return s;
	}
}
