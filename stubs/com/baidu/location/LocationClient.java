// Stand-in for the Baidu location SDK's LocationClient: start() takes the newest last known fix
// of the framework LocationManager's enabled providers (GPS only if the option opens it), or
// else waits for their next fix, and reports it once to the registered listeners on the main
// thread as a BDLocation (null when no provider can give one).
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient implements LocationListener {
	private final Context mContext;
	private final LocationManager mManager;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
	private LocationClientOption mOption = new LocationClientOption();
	private boolean mStarted;

	public LocationClient(Context context) {
		mContext = context;
		mManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void setLocOption(LocationClientOption option) {
		mOption = option;
	}

	public void registerLocationListener(BDLocationListener listener) {
		mListeners.add(listener);
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		mListeners.remove(listener);
	}

	public boolean isStarted() {
		return mStarted;
	}

	public void start() {
		if (mStarted) {
			return;
		}
		mStarted = true;
		Location best = null;
		try {
			List<String> providers = mManager.getProviders(true);
			if (!mOption.mOpenGps) {
				providers.remove(LocationManager.GPS_PROVIDER);
			}
			for (String provider : providers) {
				Location fix = mManager.getLastKnownLocation(provider);
				if (fix != null && (best == null || fix.getTime() > best.getTime())) {
					best = fix;
				}
			}
			if (best == null && !providers.isEmpty()) {
				for (String provider : providers) {
					mManager.requestLocationUpdates(provider, 0, 0, this, Looper.getMainLooper());
				}
				return;
			}
		} catch (SecurityException e) {
			best = null;
		}
		report(best);
	}

	public void stop() {
		mStarted = false;
		mManager.removeUpdates(this);
	}

	@Override
	public void onLocationChanged(Location location) {
		mManager.removeUpdates(this);
		report(location);
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	// The address lookup may block, so it runs off the main thread; the listeners are called on it.
	private void report(final Location fix) {
		new Thread() {
			@Override
			public void run() {
				final BDLocation location = fix == null ? null : toBDLocation(fix);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (mStarted) {
							for (BDLocationListener listener : new ArrayList<BDLocationListener>(mListeners)) {
								listener.onReceiveLocation(location);
							}
						}
					}
				});
			}
		}.start();
	}

	private BDLocation toBDLocation(Location fix) {
		String city = null, district = null;
		if (mOption.mWithAddress && Geocoder.isPresent()) {
			try {
				List<Address> found = new Geocoder(mContext).getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
				if (found != null && !found.isEmpty()) {
					city = found.get(0).getLocality();
					district = found.get(0).getSubLocality();
				}
			} catch (Exception e) {
			}
		}
		int type = LocationManager.GPS_PROVIDER.equals(fix.getProvider()) ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation;
		return new BDLocation(fix.getLatitude(), fix.getLongitude(), fix.getAccuracy(), type, city, district);
	}
}
