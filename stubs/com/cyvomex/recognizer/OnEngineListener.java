// Stand-in for the speech SDK's OnEngineListener: what a recognition or translation engine reports.
package com.cyvomex.recognizer;

import java.util.List;

public interface OnEngineListener {
	void onEngineStart();

	void onEngineEnd();

	void onEngineResult(List result, int code, String tag);
}
