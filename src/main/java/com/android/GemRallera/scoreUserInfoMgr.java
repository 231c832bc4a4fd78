/*
 * Holds the per-round UserInfo table that GemRalleraMethodObject fills and reads.
 */
package com.android.GemRallera;

import com.android.SendData.UserInfo;

public class scoreUserInfoMgr 
{
	public int nuserCount =0 ;
	public UserInfo[] userInfos =null ; 
	
	/**
	 * Changes only the count; the array keeps its size.
	 */
	public void setCount(int n) { nuserCount = n; }

	/**
	 * Builds n fresh zeroed entries, all with id 0 until the caller assigns ids; n of 0 gives an
	 * empty array and a negative n throws.
	 */
	public void initUserInfo(int n)
	{
		releaseUserInfos();
		nuserCount = n;
		userInfos = new UserInfo[n];
		for(int i = 0; i < n; i++)
		{
			userInfos[i] = new UserInfo();
			userInfos[i].nScore = 0;
			userInfos[i].nId = 0; 
			userInfos[i].isfinishInit = false;
			userInfos[i].isWin = false;
			userInfos[i].nMaxCombo = 0 ; 
		}
	}
	
	public void releaseUserInfos()
	{
		if(userInfos !=null)
		{
			for(int i = 0 ; i  < userInfos.length; i++)
			{
				userInfos[i] = null ;
			}
			userInfos = null ;
		}
		
	}
	
	public void setUserLoseWin(int nid, int lose, int win)
	{
		if(userInfos !=null)
		{
			for(int i = 0 ; i  < userInfos.length; i++)
			{
				userInfos[i] = null ;
			}
			userInfos = null ;
		}
		
	}

}
