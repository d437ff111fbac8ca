/*
 * Drives a Betwine device through the library's BetwineCMService. start() starts the service,
 * onStart() binds it and registers two receivers, and onStop() and stop() undo these steps.
 * start() creates the intent that onStart() and stop() use, so it must run first. A scan requested
 * through the binder ends in a stop-scan broadcast, and checkDiscoverList turns its device list
 * into a connect request. The connected broadcast then fetches the app interface and sends a
 * binding vibration, and the receive methods read and log each data broadcast.
 */
package com.galrarel.kys.devices.betwine;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.WindowManager;

import cc.imlab.ble.betwine.app.BTBetwineAppInterface;
import cc.imlab.ble.bleapi.BetwineCMBinder;
import cc.imlab.ble.bleapi.BetwineCMDefines;
import cc.imlab.ble.bleapi.BetwineCMDefines.DeviceType;
import cc.imlab.ble.bleapi.BetwineCMService;

import com.galrarel.common.utils.LogUtils;

public class BetwineHelper {
	private final static String TAG = "BetwineHelper";
	private Context context;
	/**
	 * Interface to the connected device; it is set on the connected broadcast and cleared on
	 * disconnect.
	 */
	BTBetwineAppInterface btApp;

	Intent cmServiceIntent = null;
	/**
	 * Set asynchronously in onServiceConnected after onStart() binds; the scan, connect and
	 * interface calls below need it set, and only onResume checks it for null.
	 */
	BetwineCMBinder cmBinder = null;
	/**
	 * Holds bindService's result, so onStop unbinds only a successful binding, and only once.
	 */
	private boolean serviceBound = false;
	private final ServiceConnection conn = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			Log.i(TAG, "BetwineCMService connected: " + name + " binder: "
					+ binder);
			cmBinder = (BetwineCMBinder) binder;
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			Log.i(TAG, "BetwineCMService disconnected: " + name);
			cmBinder = null;
		}
	};

	/**
	 * Follows the CM service's scan and connection lifecycle; only the stop-scan, connected and
	 * disconnected actions do anything.
	 */
	private BroadcastReceiver cmBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();

			if ("cc.imlab.ble.bleapi.ACTION_CM_START_SCAN".equals(action)) {
				// the cm start scan for bluetooth devices
			} else if ("cc.imlab.ble.bleapi.ACTION_CM_STOP_SCAN".equals(action)) {
				// the cm stop scan for bluetooth devices
				checkDiscoverList(intent);
			} else if ("cc.imlab.ble.bleapi.ACTION_CM_CONNECTING".equals(action)) {
				// the cm is connecting to a betwine device
			} else if ("cc.imlab.ble.bleapi.ACTION_CM_CONNECTED".equals(action)) {
				// the cm just connected to a betwine device
				btApp = (BTBetwineAppInterface) cmBinder
						.getInterfaceWithType(DeviceType.BetwineApp);
				// The binder must already be connected here; the interface is looked up by device
				// type and the vibration is sent as soon as the connection is made.
				btApp.sendBindingVibrate();
			} else if ("cc.imlab.ble.bleapi.ACTION_CM_DISCONENCTED".equals(action)) {
				// the cm just disconnected from a betwine device
				boolean keepConnected = intent.getBooleanExtra("keepConnection",
						true);
				// Drops the interface when the device goes away; the next connected broadcast
				// fetches it again.
				btApp = null;
			}
		}

		// On Android M and later, overlay access is a runtime setting read through
		// Settings.canDrawOverlays; before that, the manifest permission check is compared with 0,
		// the PERMISSION_GRANTED value.
		public Boolean isAlertPermissionAvailable() {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				return Settings.canDrawOverlays(context);
			}
			return (context.getPackageManager()
					.checkPermission(Manifest.permission.SYSTEM_ALERT_WINDOW,
							context.getPackageName()) == 0);
		}

		// checking the discovery list to choosing which can be connected
		public void checkDiscoverList(Intent intent) {
			// The two extras are parallel arrays, with the name at index i belonging to the
			// address at index i, so a choice index selects the matching address.
			String[] namesList = intent
					.getStringArrayExtra("choiceList");
			final String[] addressList = intent
					.getStringArrayExtra("addressList");
			// Several devices need a user choice, and the choice dialog needs overlay permission;
			// a single device connects directly, and an empty list is only logged.
			if (namesList.length > 1) {
				if (!isAlertPermissionAvailable()) {
					LogUtils.i("While multiple devices are found, you need to turn on the Alert Permission for this app, otherwise it choose the first found device to connect.");
					cmBinder.connectDeviceWithAddress(addressList[0]);
					Log.w(TAG,
							"alert permission is not granted. choose the first device");
				} else {
					ContextThemeWrapper tmpContext = new ContextThemeWrapper(
							BetwineHelper.this.context,
							android.R.style.Theme_Light);
					final AlertDialog deviceChoiceDialog = new AlertDialog.Builder(
							tmpContext)
							.setTitle("Select Devices")
							.setIcon(android.R.drawable.ic_dialog_info)
							.setSingleChoiceItems(namesList,
									0,
									new DialogInterface.OnClickListener() {
										// which is the tapped row, so tapping the second name
										// connects to addressList[1]; the first row is
										// preselected, but nothing connects until a tap.
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss(); // remove the
																// dialog from
																// screen
											cmBinder.connectDeviceWithAddress(addressList[which]);
										}
									}).create();
					// A dialog shown from a non-activity context needs an overlay window type;
					// apps targeting Android O and later must use TYPE_APPLICATION_OVERLAY in
					// place of TYPE_SYSTEM_ALERT.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
						deviceChoiceDialog.getWindow().setType(
								WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
					} else {
						deviceChoiceDialog.getWindow().setType(
								WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
					}
					deviceChoiceDialog.show();
					Log.d(TAG, "show device choice window");
				}
			} else if (namesList.length > 0) {
				cmBinder.connectDeviceWithAddress(addressList[0]);
			} else {
				Log.i(TAG, "No device found.");
			}
		}
	};

	/**
	 * Routes device data broadcasts by action to the matching receive method; any action without a
	 * branch, such as AllStatusUpdate from the app filter, is logged as unknown.
	 */
	private BroadcastReceiver cmBetwineAppReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if ("cc.imlab.ble.betwine.app.ActivityUpdate".equals(action)) {
				receiveActivity(intent);
			} else if ("cc.imlab.ble.betwine.app.ActiveMove".equals(action)) {
				receiveActiveMove(intent);
			} else if ("cc.imlab.ble.betwine.app.BatteryUpdate"
					.equals(action)) {
				receiveBattery(intent);
			} else if ("cc.imlab.ble.betwine.app.DeviceInfoUpdate"
					.equals(action)) {
				receiveDeviceInfo(intent);
			} else if ("cc.imlab.ble.betwine.app.EnergyUpdate"
					.equals(action)) {
				receiveEnergy(intent);
			} else if ("cc.imlab.ble.betwine.app.StepHistoryUpdate"
					.equals(action)) {
				receiveHistorySteps(intent);
			} else if ("cc.imlab.ble.betwine.app.LastVibrateTime"
					.equals(action)) {
				receiveLastVibrate(intent);
			} else if ("cc.imlab.ble.betwine.app.StepsUpdate".equals(action)) {
				receiveSteps(intent);
			} else if ("cc.imlab.ble.betwine.app.BadgeTimeUpdate".equals(action)) {
				receiveTime(intent);
			} else {
				Log.w(TAG, "received unknown betwine app data intent action: "
						+ action);
			}
		}
	};

	public BetwineHelper(Context context) {
		this.context = context;
	}

	/**
	 * Creates the service intent kept for bindService and stopService, so it must run before
	 * onStart() and stop().
	 */
	public void start() {
		cmServiceIntent = new Intent(context, BetwineCMService.class);
		this.context.startService(cmServiceIntent);
	}

	public void stop() {
		this.context.stopService(cmServiceIntent);
	}

	/**
	 * BIND_AUTO_CREATE creates the service if it is not running; cmBinder stays null until
	 * onServiceConnected arrives.
	 */
	public void onStart() {
		Log.i(TAG, "onStart");
		serviceBound = this.context.bindService(cmServiceIntent, conn, Context.BIND_AUTO_CREATE);

		IntentFilter cmIntentFilter = makeBetwineCMIntentFilter();
		registerAppReceiver(cmBroadcastReceiver, cmIntentFilter);

		IntentFilter appIntentFilter = makeBetwineAppIntentFilter();
		registerAppReceiver(cmBetwineAppReceiver, appIntentFilter);
	}

	/**
	 * From Android 13 (TIRAMISU), a receiver can be flagged as not exported, which limits it to
	 * broadcasts from this app and the system; older versions use the plain overload.
	 */
	private void registerAppReceiver(BroadcastReceiver receiver,
			IntentFilter filter) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			this.context.registerReceiver(receiver, filter,
					Context.RECEIVER_NOT_EXPORTED);
		} else {
			this.context.registerReceiver(receiver, filter);
		}
	}

	/**
	 * Unbinds only while bound, then clears the flag; both receivers must have been registered by
	 * onStart().
	 */
	public void onStop() {
		if (serviceBound) {
			this.context.unbindService(conn);
			serviceBound = false;
		}
		this.context.unregisterReceiver(cmBroadcastReceiver);
		this.context.unregisterReceiver(cmBetwineAppReceiver);
	}

	/**
	 * Only logs whether a Betwine app device is connected through the binder; a null binder counts
	 * as not connected.
	 */
	protected void onResume() {
		if (cmBinder != null
				&& cmBinder
						.hasPeripheralConnectedWithType(DeviceType.BetwineApp)) {
			LogUtils.i("Disconnect");
		} else {
			LogUtils.i("Scan");
		}
	}

	/**
	 * Needs the binder from onServiceConnected; the result arrives as the stop-scan broadcast that
	 * checkDiscoverList handles.
	 */
	public void scanForBetwineApp() {
		cmBinder.scanForPeripheralsWithType(DeviceType.BetwineApp);
	}

	// the filter indicate what kind of broadcast we want to received
	private IntentFilter makeBetwineCMIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("cc.imlab.ble.bleapi.ACTION_CM_START_SCAN");
		intentFilter.addAction("cc.imlab.ble.bleapi.ACTION_CM_STOP_SCAN");
		intentFilter.addAction("cc.imlab.ble.bleapi.ACTION_CM_CONNECTING");
		intentFilter.addAction("cc.imlab.ble.bleapi.ACTION_CM_CONNECTED");
		intentFilter.addAction("cc.imlab.ble.bleapi.ACTION_CM_DISCONENCTED");
		return intentFilter;
	}

	private IntentFilter makeBetwineAppIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("cc.imlab.ble.betwine.app.ActivityUpdate");
		intentFilter.addAction("cc.imlab.ble.betwine.app.ActiveMove");
		intentFilter.addAction("cc.imlab.ble.betwine.app.AllStatusUpdate");
		intentFilter.addAction("cc.imlab.ble.betwine.app.BatteryUpdate");
		intentFilter.addAction("cc.imlab.ble.betwine.app.DeviceInfoUpdate");
		intentFilter.addAction("cc.imlab.ble.betwine.app.EnergyUpdate");
		intentFilter.addAction("cc.imlab.ble.betwine.app.StepHistoryUpdate");
		intentFilter.addAction("cc.imlab.ble.betwine.app.LastVibrateTime");
		intentFilter.addAction("cc.imlab.ble.betwine.app.StepsUpdate");
		intentFilter.addAction("cc.imlab.ble.betwine.app.BadgeTimeUpdate");
		return intentFilter;
	}

	public void receiveActivity(Intent intent) {
		Integer.valueOf(intent.getIntExtra(
				"activity", 0));
	}

	public void receiveActiveMove(Intent intent) {
		Log.i(TAG, "Active move! ");
	}

	public void receiveBattery(Intent intent) {
		LogUtils.i(""
				+ intent.getIntExtra("battery", 0)
				+ " charging: "
				+ intent.getBooleanExtra(
						"charging", false));
	}

	/**
	 * A missing extra is logged as the text null, since string concatenation prints a null
	 * reference that way.
	 */
	public void receiveDeviceInfo(Intent intent) {
		LogUtils.i(""
				+ intent.getCharSequenceExtra("productId"));
		LogUtils.i(""
				+ intent.getCharSequenceExtra("macAddr"));
	}

	public void receiveEnergy(Intent intent) {
		LogUtils.i(""
				+ intent.getIntExtra("energy", 0));
	}

	/**
	 * Each array element becomes one line indexed from 0, e.g. [1200, 900] logs "Day 0: 1200" and
	 * "Day 1: 900".
	 */
	public void receiveHistorySteps(Intent intent) {
		int[] steps = intent
				.getIntArrayExtra("stepHistory");
		StringBuffer stepsString = new StringBuffer();
		for (int i = 0; i < steps.length; i++) {
			stepsString.append("Day " + i + ": " + steps[i] + "\n");
		}
		LogUtils.i(stepsString.toString());
	}

	/**
	 * Splits the value into the part before its last two digits and those two digits, e.g. 1435
	 * logs 14:35; a missing extra logs 0:0.
	 */
	public void receiveLastVibrate(Intent intent) {
		int lastVibrate = intent.getIntExtra(
				"lastVibTime", 0);
		Log.i(TAG, "Last vibrate time: " + (lastVibrate / 100) + ":"
				+ (lastVibrate % 100));

		int systemTest = intent.getIntExtra(
				"systemTest", 0);
		Log.i(TAG, "system test: " + systemTest);

	}

	public void receiveSteps(Intent intent) {
		int steps = intent.getIntExtra("steps", 0);
		LogUtils.i("" + steps);

	}

	/**
	 * Same split as receiveLastVibrate, with no zero padding, so 905 logs 9:5.
	 */
	public void receiveTime(Intent intent) {
		int systemTime = intent.getIntExtra(
				"systemTime", 0);
		Log.i(TAG, "receive system time: " + (systemTime / 100) + ":"
				+ (systemTime % 100));
	}
}
