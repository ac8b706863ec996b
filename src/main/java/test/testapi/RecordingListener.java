/*
 * Handles recognition callbacks. Each recorded chunk of 16-bit samples is converted to bytes and
 * appended to the activity's recordBuffer. Recognised text goes into the activity's text boxes.
 * When recognition ends, the dialog's audio is kept for replay and the collected PCM is written to
 * a file on external storage.
 */
package test.testapi;

import android.os.Environment;

import com.cyvomex.recognizer.OnEngineListenerPlus;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

final class RecordingListener implements OnEngineListenerPlus {
	final ApiTestActivity activity;

	RecordingListener(ApiTestActivity Activity) {
		activity=Activity;
	}

	@Override
	public final void onEngineEnd() {
		// Message 14 makes UiHandler clear the status and restore the start button before the file
		// work below runs.
		activity.uiHandler.sendEmptyMessage(14);
		byte[] mpcm = (byte[]) activity.recognizerDialog.getObject();
		com.cyvomex.log.Logger.debug("emp size:", mpcm.length + "");
		InputStream is = new ByteArrayInputStream(mpcm);
		activity.audioStream = is;
		// Nothing here resets recordBuffer, so the file written below holds every chunk appended
		// since the activity was created.
		com.cyvomex.log.Logger.debug("mpcm size", activity.recordBuffer.toByteArray().length+"");
		File pcmPath = new File(Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/zts api demo/pcm");
		if (!pcmPath.exists()) {
			pcmPath.mkdirs();
		}
		String pcmFile = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/zts api demo/pcm/wave.pcm";
		File f = new File(pcmFile);
		if (f.exists()) {
			f.delete();
		}
		try {
			FileOutputStream fOutputStream = new FileOutputStream(pcmFile);
			byte[] buffer = new byte[32768];
			int length = 0;
			InputStream inputStream = new ByteArrayInputStream(
					activity.recordBuffer.toByteArray());
			// Copies in 32768-byte blocks: for example, 70000 bytes are written as 32768, 32768
			// and 4464, after which read returns -1.
			while ((length = inputStream.read(buffer)) > 0) {
				fOutputStream.write(buffer, 0, length);
			}
			fOutputStream.close();
			inputStream.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public final void onEngineResult(List result, int errorCode, String commit) {
		// With two or more items, the first is the source text and the second its translation, for
		// example ["你好","hello"]. A shorter list is treated as source text only and appended to
		// the input box.
		if (null != result) {
			if (result.size() >= 2) {
				activity.translateInput.append(result.get(0).toString());
				activity.resultEdit.append(result.get(1).toString());
			} else {
				for (int i = 0; i < result.size(); i++) {
					activity.translateInput.append(result.get(i).toString());
				}
			}
		}
	}

	@Override
	public final void onEngineStart() {
	}

	@Override
	public final void onRecordData(short[] record, int status) {
		byte[] shortToByte = ApiTestActivity.shortsToBytes(record);
		try {
			activity.recordBuffer.write(shortToByte);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
