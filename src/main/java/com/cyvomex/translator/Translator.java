/*
 * Translates text between Chinese and English through an engine obtained from EngineFactory. The
 * constructor creates the engine, registers a private internal listener on it, sets the host and
 * starts in Chinese-to-English mode; the caller's listener is kept in engineListener for the
 * internal listener to use. Each translate call checks its text, sets the engine's mode
 * parameters, records them in fields and hands the text to transmit. transmit replaces a busy
 * engine with a fresh one configured from those recorded fields before sending.
 */
package com.cyvomex.translator;

import android.content.Context;

import com.cyvomex.recognizer.OnEngineListener;
import com.cyvomex.recognizer.PhoneInfo;
import com.cyvomex.recognizer.interf.EngineInterface;
import com.cyvomex.recognizer.net.EngineFactory;
import com.cyvomex.translator.interf.TranslatorInterface;

import java.io.ByteArrayOutputStream;

/**
 * 翻译api
 */
public class Translator implements TranslatorInterface{

	/**
	 * Shared device-info instance; the constructor initialises it with the context before the
	 * engine is first used.
	 */
	private PhoneInfo phoneInfo = PhoneInfo.getInstance();
	private Context context = null;
	private EngineInterface engine = null;
	OnEngineListener engineListener = null;
	/**
	 * Built with this Translator and registered on every engine, including one rebuilt in
	 * transmit, so results keep arriving after a rebuild.
	 */
	private OnEngineListener internalListener = new InternalEngineListener(this);
	/**
	 * Mode parameters from the latest translate call; transmit reapplies them when it has to
	 * rebuild a busy engine.
	 */
	private String modeParam;
	private String inputParam;
	private String ioParam;
	
	/**
	 * 翻译api初始化
	 * @sample <br />
	 * Translator translator=new Translator(this,engineListener);
	 */
	public Translator(Context context,OnEngineListener engineListener){
		this.context = context;
		//Step:使用EngineFactory的方法获得engine对象
		engine = EngineFactory.create(context);
		//初始化设备信息
		phoneInfo.initData(context);
		//Step:对engine设置监听
		engine.setListener(internalListener);
		//Step:对engine设置host
		engine.setHost("s2s11.speechserver.example");
		//Step:调用参数上传接口
		engine.setParams("t=t2t","i=ch","io=chen","null","null");
		//保存外部监听
		this.engineListener=engineListener;
	}
	
	/**
	 * Encodes the text with the platform default charset into a byte stream. A busy engine is
	 * released and replaced by a new one configured from the recorded mode parameters, then the
	 * listener is registered again before the stream goes out.
	 */
	private boolean transmit(String text, boolean type) {
		ByteArrayOutputStream bufferByteStream = new ByteArrayOutputStream();
		byte[] titleCode = text.getBytes();
		bufferByteStream.write(titleCode, 0, titleCode.length);
//		Step:引擎忙时释放原引擎并重建
		if(engine.isBusy()){
			engine.release();
			engine=null;//释放原引擎，获取新的引擎
			engine = EngineFactory.create(context);
			engine.setParams(modeParam,inputParam,ioParam,null,null);
		}
		engine.setListener(internalListener);
		
		// True hands the stream to submit and false to send; the test activity always passes
		// false.
		if (type) {
			return engine.submit(bufferByteStream);
		} else {
			return engine.send(bufferByteStream);
		}
	}

	@Override
	public boolean transCH2EN(String text, Boolean type) {
		// Null or empty text returns false and leaves the engine untouched.
		if (text == null || text.length() == 0)
			return false;	
		engine.setParams("t=t2t","i=ch","io=chen","null","null");
		//Step:暂存翻译模式参数，在重建引擎时使用
		modeParam="t=t2t";
		inputParam="i=ch";
		ioParam="io=chen";
		return transmit(text, type);
	}

	@Override
	public boolean transEN2CH(String text, Boolean type) {
		if (text == null || text.length() == 0)
			return false;
		modeParam="t=t2t";
		inputParam="i=en";
		ioParam="io=ench";
		engine.setParams(modeParam,inputParam,ioParam,"null","null");
		return transmit(text, type);
	}
}
