/*
 * Shows a confirm dialog for a scanned code, chosen by index, whose positive button hands the
 * content to another activity: 0 sends an SMS, 1 places a call, 2 opens a URL, 3 composes an
 * email, and 4 to 6 offer the location settings screen. Each case builds and shows its own
 * AlertDialog at once, and the cancel button only closes it. Any other index shows nothing.
 */
package com.priledor;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.lorrazo.NZHGD.GZ.R;

public class QRCodeResultDialog {
	/**
	 * index picks the action and msg is the decoded text. For 0 to 3, msg is also shown as the
	 * dialog body, while 4 to 6 use fixed text and ignore msg.
	 */
	public static void showResultDialog(final Context context,int index,final String msg){
		
		switch (index) {
		//短信
		case 0:
			new AlertDialog.Builder(context).setTitle(context.getResources().getString(R.string.scan_smsto))
			.setMessage(msg)
			.setPositiveButton(context.getResources().getString(R.string.scan_smsto_send) , new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
						// Drops everything up to and including the first colon, which holds the
						// scheme. For "SMSTO:12345:hello", cMsg is "12345:hello", the number is
						// "12345" and the body is "hello".
						String cMsg = msg.substring(msg.indexOf(":")+1);
						// Without a second colon, the rest of msg is the number and the body is
						// empty.
						int sep = cMsg.indexOf(":");
						String phoneno = sep < 0 ? cMsg : cMsg.substring(0,sep);
						String msgcontent = sep < 0 ? "" : cMsg.substring(sep+1);
						Uri smsToUri = Uri.parse("smsto:"+phoneno);
						Intent mIntent1 = new Intent( Intent.ACTION_SENDTO, smsToUri );
						// sms_body is the extra SMS apps read for the prefilled text. SENDTO with
						// the smsto URI opens a compose screen rather than sending directly.
						mIntent1.putExtra("sms_body", msgcontent);
						context.startActivity( mIntent1 );
				}
			})
			.setNegativeButton(context.getResources().getString(R.string.scan_cancle), null).show();
			break;
		//电话
		case 1:
			new AlertDialog.Builder(context).setTitle(context.getResources().getString(R.string.scan_phone))
			.setMessage(msg)
			.setPositiveButton(context.getResources().getString(R.string.scan_phone_send), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
						// msg is parsed unchanged, so it must already carry its scheme, such as
						// tel:, for ACTION_CALL to resolve.
						Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse(msg));
						context.startActivity(intent);
				}
			}).setNegativeButton(context.getResources().getString(R.string.scan_cancle), null).show();
			break;
		//HTTP
		case 2:
			new AlertDialog.Builder(context).setTitle(context.getResources().getString(R.string.scan_http))
			.setMessage(msg)
			.setPositiveButton(context.getResources().getString(R.string.scan_http_send), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
						// Opens msg in whatever app handles the URI, usually a browser for an http
						// link.
						Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(msg));
						context.startActivity(intent);
				}
			}).setNegativeButton(context.getResources().getString(R.string.scan_cancle), null).show();
			break;
		//邮件
		case 3:
			new AlertDialog.Builder(context).setTitle(context.getResources().getString(R.string.scan_mailto))
			.setMessage(msg)
			.setPositiveButton(context.getResources().getString(R.string.scan_mailto_send), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

						Intent data=new Intent(Intent.ACTION_SENDTO);

						// Unlike case 1, msg here is a bare address and gets the mailto: scheme
						// added, so SENDTO is matched by email apps.
						data.setData(Uri.parse("mailto:"+msg));

						context.startActivity(data);
				}
			}).setNegativeButton(context.getResources().getString(R.string.scan_cancle), null).show();
			break;
		//GPS定位
		case 4:
			new AlertDialog.Builder(context)  
		    .setTitle("提示")
		    .setMessage("是否开启GPS定位")  
		    .setPositiveButton("开启", new DialogInterface.OnClickListener(){  
		        @Override  
		        public void onClick(DialogInterface dialog, int which) {
		            Intent intent = new Intent();
		            intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		            // NEW_TASK lets startActivity succeed even when context is not an Activity.
		            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
		            try {
		                context.startActivity(intent);
		            } catch(ActivityNotFoundException ex) {
		                // Some devices lack the location settings screen, so the same intent is
		                // retried with the general settings screen. A failure there is ignored and
		                // the tap does nothing.
		                intent.setAction(Settings.ACTION_SETTINGS);
		                try {
		                    context.startActivity(intent);
		                } catch(Exception e) {

		                }
		            }
		        }  
		    })  
		    .setNegativeButton("取消",null)  
		    .show();
			break;
		// Same prompt and fallback as case 4, with console prints around the launch.
		case 5:
			new AlertDialog.Builder(context)  
			.setTitle("提示")
			.setMessage("是否开启GPS定位")  
			.setPositiveButton("开启", new DialogInterface.OnClickListener(){  
				@Override  
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent();
					intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
					System.out.println("return app============================");
					try {
						context.startActivity(intent);
					} catch(ActivityNotFoundException ex) {
						intent.setAction(Settings.ACTION_SETTINGS);
						try {
							context.startActivity(intent);
						} catch(Exception e) {

						}
					}
					System.out.println("return app============================");
				}  
			})  
			.setNegativeButton("取消",null)  
			.show();
			break;
			
		// Identical to case 5.
		case 6:
			new AlertDialog.Builder(context)  
			.setTitle("提示")
			.setMessage("是否开启GPS定位")  
			.setPositiveButton("开启", new DialogInterface.OnClickListener(){  
				@Override  
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent();
					intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
					System.out.println("return app============================");
					try {
						context.startActivity(intent);
					} catch(ActivityNotFoundException ex) {
						intent.setAction(Settings.ACTION_SETTINGS);
						try {
							context.startActivity(intent);
						} catch(Exception e) {

						}
					}
					System.out.println("return app============================");
				}  
			})  
			.setNegativeButton("取消",null)  
			.show();
			break;
		default:
				break;
		}
	}
}
