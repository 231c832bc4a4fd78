/*
 * Wraps one SoundPool on the music stream and loads clips from the activity's assets. After Free
 * releases the pool, play, stop and unload do nothing.
 */
package com.milerix.android.framework;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.SoundPool;

public class MySoundPool {
	private SoundPool m_SoundPool=null;
	private Context m_Context=COpenGL2DActivity.inst;
	private int m_nMaxStreams=1;
	public MySoundPool(int maxStreams){
		// Values below 1 keep the default of one stream.
		if(maxStreams>=1)
		{
			m_nMaxStreams=maxStreams;
		}
		m_SoundPool=new SoundPool(m_nMaxStreams,AudioManager.STREAM_MUSIC,0);//创建SoundPool实例
	}
	//释放SoundPool占用的内存
	public void Free(){
		m_Context=null;
		if(m_SoundPool!=null){
			m_SoundPool.release();
			m_SoundPool=null;
		}
	}
	//从资源文件加载声音文件
	public int LoadSoundFromAssets(String soundname){
		// Any failure is swallowed and returns 0, including a call after Free, where the context
		// is null.
		int soundID=0;
		try (AssetFileDescriptor afd = m_Context.getAssets().openFd(soundname)) {
			soundID=m_SoundPool.load(afd.getFileDescriptor(),
					afd.getStartOffset(),
					afd.getLength(),1);
		} catch (Exception e) {
		}
		return soundID;
	}
	//播放
	public int PlaySound(int soundID, int playTimes){
		int streamID=0;
		if(m_SoundPool!=null){
			// Plays at full volume on both channels, priority 1 and normal rate; playTimes is
			// SoundPool's loop count, so 0 plays once and -1 loops forever. Returns 0 after Free.
			streamID=m_SoundPool.play(soundID,1,1, 1,playTimes,1);
		}
		return streamID;
	}
	//停止
	public void StopSound(int streamID){
		if(m_SoundPool!=null){
			m_SoundPool.stop(streamID);
		}
	}
	//从SoundPool中释放掉音频数据
	public void UnLoadSound(int soundID){
		if(m_SoundPool!=null){
			m_SoundPool.unload(soundID);
		}
	}
}
