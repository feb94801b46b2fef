/*
 * Holds one process-wide user licence limit, read from the first line of the bundled users.txt
 * resource. The first getInstance call builds the object, whose constructor turns that line into a
 * count and throws if the line is unreadable or unmatched. checkHash then compares a user count
 * against the limit.
 */
package ru.priretec.courier.deploy.util;

import com.priretec.crypto.util.FingerPrints;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class HashUtils 
{
	private static HashUtils instance = null;
	// хэш, означающий отсутствие ограничения числа лицензий
	private String full = "E9 DC 92 4F 23 8F A6 CC 29 46 59 42 87 5F E8 F0";
	private int checkLicens;

	private HashUtils()throws Exception
	{
		try 
		{
			checkLicens = getHashToBase();;
		} 
		catch (Exception ex) 
		{
			throw new Exception("Ошибка при определении числа лицензий");
		}

		// -1 means the resource could not be read; -2 means no number matched the line.
		if (checkLicens == -1) throw new Exception("Не заданы лицензии пользователя");
		if (checkLicens == -2) throw new Exception("Неверно заданы лицензии пользователя");
	}

	// единственная инстанция модуля (singleton)
	public static HashUtils getInstance() throws Exception
	{
		// A failed constructor leaves instance null, so the next call tries again.
		if (instance != null) return instance;
		HashUtils instance_new = new HashUtils();
		instance = instance_new;
		return instance_new;
	}
	
	//метод возвращается код ошибки инициализации, если число лицензий допустимо, то он вернет норму
	private int getHashToBase()
	{
		BufferedReader br = null;
		
		try
		{
			try
			{
				ClassLoader loader = getClass().getClassLoader();
				InputStream stream = loader.getResourceAsStream("ru/priretec/courier/deploy/nalog/exchange/users.txt");
				br = new BufferedReader (new InputStreamReader(stream));
				
				String hash = br.readLine().trim();
				if (hash.equals(full)) return 0;
				
				// Any exception here, including one from getIntByHash, is turned into -1 by the
				// outer catch.
				return getIntByHash(hash);
			} 
			finally
			{
				if (br != null) br.close();
			}
		}
		catch (Exception ex)
		{ 
			return -1;
		}
	}
	
	//получаем лицензии перебором, если лицензии не подходят, то он вернет ошибку
	private int getIntByHash(String hash)throws Exception
	{
		// Tries 0 through 10000 and compares the line with the fingerprint hex of each number's
		// decimal text; the first match is the count.
		for (int i = 0; i<=10000; ++i)
		{
			String hashI = new FingerPrints(Integer.toString(i).getBytes()).toHexString();
			
			if (hash.equals(hashI)) return i;
		}
		
		return -2;
	}
	
	public boolean checkHash(int userCount) throws Exception
	{
		// 0 means unlimited; otherwise, for example, a limit of 25 accepts 25 users and rejects
		// 26.
		if (checkLicens == 0) return true;
		
		if (userCount <= checkLicens) return true;
		
		return false;
	}
	
	public int getLicensCount()
	{
		return checkLicens;
	}
}
