/*
 * Validates the first KPP found by scanning the file text line by line, decoded with the
 * configured coding, against the inherited dictionary lookup.
 */
package ru.priretec.courier.deploy.nalog.exchange.check;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.List;

/**
* @description
* Проверка КПП из диктионария
*/
public class CheckKPPFromXML extends CheckINN {
	
	
	@Override
	public String check() throws Exception {
		BufferedReader print_read = new BufferedReader(
				new InputStreamReader(new FileInputStream(file), coding));
		
		try {
			List<Object> dict = getDictValue();
			String s = print_read.readLine();
			
			String kpp = "";
			while(s != null) {
				s = s.trim();
			    int indexBegin = s.indexOf("КПП");
			    if (indexBegin < 0) {
					s = print_read.readLine();
					continue;
				}
			    
			    // Only the first line containing КПП is examined. The next character picks the
			    // form: > takes element text up to the next <, and = takes a quoted value, so
			    // КПП="770101001" yields 770101001. Any other character leaves kpp empty, and the
			    // check passes.
			    String sym = s.substring(indexBegin + 3, indexBegin + 4);
			    
			    if (sym.equals(">")) {
			    	kpp = s.substring(indexBegin + 4,s.indexOf("<",indexBegin + 4));
			    } 
			    
			    if (sym.equals("=")) {
			    	//надо вычислить закрывающую кавычку
			    	kpp = s.substring(indexBegin + 5,s.indexOf("\"",indexBegin + 5));
			    }
			    
			    break;
			    
			    
			    
			}
			if (kpp.trim().isEmpty()) {
				return null;
			}
			
			if (!dict.contains(kpp)) {
				return "Неверно задан КПП налогоплательщика ("+kpp+") в файле";
			}		
		} finally {
			// The reader is closed whether the check passes, fails or throws.
			print_read.close();
		}
		return null;
	}
}
