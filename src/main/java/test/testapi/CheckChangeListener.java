/*
 * Reacts to the two checkboxes on the test screen through one shared listener, telling them apart
 * by view id. The continuous box switches the recognizer dialog's continuous mode, and the
 * direction box sets translateFlag and reapplies the engine through updateEngine.
 */
package test.testapi;

import android.widget.CompoundButton;

import com.lorrazo.NZHGD.GZ.R;

final class CheckChangeListener implements CompoundButton.OnCheckedChangeListener {
		final ApiTestActivity activity;
		CheckChangeListener(ApiTestActivity apiTestActivity) {
			activity=apiTestActivity;
		}

		@Override
		public final void onCheckedChanged(CompoundButton button, boolean arg1) {
		if(button.getId()==R.array.activitys_state){
			if(arg1){
				activity.recognizerDialog.setToContinuous(1);
			}else{
				activity.recognizerDialog.setToContinuous(0);
			}
		}else if(button.getId()==R.array.item_menu){
				activity.translateFlag =arg1;
				activity.updateEngine(activity.translateFlag);
			}
		}
}
