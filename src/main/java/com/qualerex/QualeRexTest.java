/*
 * An Android test activity that scans for devices, connects to one whose name contains "204" and
 * then drives a chain of readouts through callbacks. Once notifications are enabled it reads the
 * current sensor values, then counts the data sets, then counts records and fetches metadata for
 * each data set in turn, and then reads the clock and the firmware date. When the firmware version
 * metadata arrives it asks for the serial number, delay and duration. Each callback starts the
 * next request on a new thread. The field totalDataSets is shared between the callbacks: the data
 * set count sets it, and the record and metadata loops use it as their bound.
 */
package com.qualerex;

import android.os.Bundle;
import android.util.Log;

import com.dalsatia.radon.dalsatia.R;
import com.dalsatia.radon.dalsatia.classes.BaseFragmentActivity;
import com.qualerex.DalsatiaDeviceDataTypes.DalsatiaDataSetMetaData;
import com.qualerex.DalsatiaDeviceDataTypes.DalsatiaDeviceCurrentSensorDataPro;

import java.util.ArrayList;

public class QualeRexTest extends BaseFragmentActivity {
	public static final String TAG = "QualeRexTest";
	DalsatiaDeviceManager deviceManager;	
	DalsatiaDevice connectedDevice;
	/**
	 * Set in didCountNumberOfDataSets and read later by the record and metadata loops to decide
	 * when the last data set has been handled.
	 */
	int totalDataSets;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dalsatia_iotest);
		deviceManager = new DalsatiaDeviceManager(this);
		// Scanning starts here, and each device it finds is reported to
		// didDetectNewDalsatiaDevice.
		deviceManager.startScanning();
		deviceManager.mDalsatiaDeviceManagerCallback = createCallback();
	}

	@Override
	protected void onDestroy() {
		deviceManager.stopScanning();
		// connectedDevice is the device last chosen in didDetectNewDalsatiaDevice.
		deviceManager.disconnectDalsatiaDevice(connectedDevice);
		super.onDestroy();
	}
	
	
	private DalsatiaDeviceManagerCallBack createCallback(){
		
		return new DalsatiaDeviceManagerCallBack() {
			
			@Override
			public void gotReady(DalsatiaDevice dev) {
				Log.d(TAG, "gotReady : "  + dev.mDevice.getName());
			}
			
			@Override
			public void gotDisconnected(DalsatiaDevice dev) {
				
			}
			
			@Override
			public void gotConnected(DalsatiaDevice dev) {
				Log.d(TAG, "gotConnected to "  + dev.mDevice.getName());
				
			}
			
			@Override
			public void enabledOADNotifications(DalsatiaDevice dev) {
				
				
			}
			
			@Override
			public void disabledOADNotifications(DalsatiaDevice dev) {
				
			}
			
			@Override
			public void disabledNotifications(DalsatiaDevice dev) {
				
			}
			
			@Override
			public void enabledNotifications(DalsatiaDevice dev) {
				
				Log.d(TAG, "enabledNotifications : "  + dev.mDevice.getName());
				// The device callback is installed before readAllCurrentSensorValues below, so the
				// first reply and every later reply reach these handlers.
				dev.deviceCallBack = new DalsatiaDeviceCallBack() {
					
					@Override
					public void firmwareProgressUpdate(int progress) {
						
					}
					
					@Override
					public void failedToSendFirmwareUpdate() {
						
					}
					
					@Override
					public void failedToReadSerialNumberAndDelayDurationMetaData() {
						Log.d(TAG, "failedToReadSerialNumberAndDelayDurationMetaData");
						
					}
					
					@Override
					public void failedToRetrieveMetaDataForDataSet(byte dataSet,
							DalsatiaDevice device) {
						
					}
					
					@Override
					public void failedToReadFirmwareVersionMetaData() {
						Log.d(TAG, "failedToReadFirmwareVersionMetaData");
						
					}
					
					@Override
					public void didWriteMetaDataToDevice(DalsatiaDevice device) {
						
					}
					
					@Override
					public void didUpdateDeviceClock(final DalsatiaDevice device) {
						
						Log.d(TAG, "Device clock was read properly, starting firmware date readout");

						// The next request runs on a new thread instead of inside the callback, as
						// every follow-up request in this class does.
						Thread thread = new Thread(new Runnable()
						{
							@Override
							public void run() {
								device.retrieveFirmwareDate();
							}
						});
						thread.start();
						
					}
					
					@Override
					public void didUpdateCurrentSensorData(final DalsatiaDevice device) {
						
						Log.d(TAG, "didUpdateCurrentSensorData");
						
						DalsatiaDeviceCurrentSensorDataPro sensorData = new DalsatiaDeviceCurrentSensorDataPro(device);
						// The raw fields are turned into physical values by static converters on
						// the sensor data class.
						float temperature = DalsatiaDeviceCurrentSensorDataPro.temperatureFromCurrentSensorData(sensorData.temperatureRAW);
						float humidity = DalsatiaDeviceCurrentSensorDataPro.humidityFromCurrentSensorData(sensorData.humidityRAW);
						float pressure = DalsatiaDeviceCurrentSensorDataPro.pressureFromCurrentSensorData(sensorData.pressureRAW);
						Log.d(TAG, "Current values updates, current temp: "  + temperature + " hum: " + humidity + " pressure: " + pressure);
						// The result comes back in didCountNumberOfDataSets, which continues the
						// chain.
						device.countNumberOfDataSetsFromDevice();
					}
					
					@Override
					public void didStartNewMeasurementOnDevice(DalsatiaDevice device) {
						
					}
					
					@Override
					public void didSendFirmwareUpdate() {
						
					}
					

					@Override
					public void didRetrieveMetaDataForDataSet(final byte dataSet, final DalsatiaDevice device) {
						Log.d(TAG, "didRetrieveMetaDataForDataSet: " + dataSet + " " + device.metaDataArray.get(dataSet).toString());
						
						// The byte index is widened to int for the comparison. With totalDataSets
						// = 3, data sets 0 and 1 each request the next one, and data set 2 ends
						// the loop.
						if (dataSet < totalDataSets-1){          
							
							
							final int nextArg = dataSet + 1;
							 Runnable runnable = new Runnable(){
						            public void run() {
						            	device.retrieveMetaDataForDataSet((byte) nextArg);
						            }
						    };

						    Thread thread = new Thread(runnable);
						    thread.start();
							
						}
						else{
							
							// metaDataArray holds one byte list per data set, indexed by the data
							// set number that retrieveMetaDataForDataSet was called with.
							for (int i = 0 ; i < totalDataSets ; i++){
								ArrayList<Byte> currentMetaData = device.metaDataArray.get(i);
								DalsatiaDataSetMetaData metaDataConverted = new DalsatiaDataSetMetaData(currentMetaData);
								metaDataConverted.printMetaData();
								Log.d(TAG, "Data: " + DalsatiaDeviceUtility.getStringFromByteVector(metaDataConverted.getDataFromMetaDataLibrary()));
								
							}
							
							
							Runnable runnable = new Runnable(){
					            public void run() {
					            	// The clock is read only after every data set's metadata has
					            	// been logged, and its reply arrives in didUpdateDeviceClock.
					            	device.readClockFromDevice(device);
					            }
					    };

					    Thread thread = new Thread(runnable);
							
					    thread.start();
							
							
						}
						
					}
					
					@Override
					public void didReadSerialNumberAndDelayDurationMetaData(
							ArrayList<Byte> metaData, DalsatiaDevice device) {
						Log.d(TAG, "didReadSerialNumberAndDelayDurationMetaData");
						
					}
					
					@Override
					public void didReadFirmwareVersionMetaData(ArrayList<Byte> metaData,
							final DalsatiaDevice device) {
						Log.d(TAG, "didReadFirmwareVersionMetaData:");
						

						Thread thread = new Thread(new Runnable()
						{
							@Override
							public void run() {
								// Reading the firmware version leads to the serial number, delay
								// and duration read, whose callback only logs.
								device.retrieveFullSNDelayDuration();
							}
						});
						thread.start();
					}
					
					@Override
					public void dataSetReadoutProgressUpdate(byte progress) {
						
					}
					
					@Override
					public void didCountRecordsForDataSet(final byte dataSet, final int records,
							final DalsatiaDevice device) {
						Log.d(TAG, "didCountRecordsForDataSet :" + dataSet + " Records: " + records);
						
						// Same stepping pattern as the metadata loop. Record counts go from 0 up
						// to totalDataSets - 1, and after the last one the metadata readout starts
						// again at data set 0.
						if (dataSet < totalDataSets-1){          
							
							
							final int nextArg = dataSet + 1;
							 Runnable runnable = new Runnable(){
						            public void run() {
						            	device.countRecordsForDataSet((byte) nextArg);
						            }
						    };

						    Thread thread = new Thread(runnable);
						    thread.start();
							
						}
						else{
							
							Runnable runnable = new Runnable(){
					            public void run() {
					            	try{
					            		// Any exception thrown while starting the metadata readout
					            		// is only printed.
					            		device.retrieveMetaDataForDataSet((byte) 0);
					            	} 
					            	  catch (Exception ex)
					            	  {
					            	    ex.printStackTrace();   
					            	  }
					            }
					    };

					    Thread thread = new Thread(runnable);
							
					    thread.start();
							
							
						}
						
					}
					
					@Override
					public void didReadDataSet(byte dataSet, DalsatiaDevice device) {
						
					}
					
					@Override
					public void didFetchDatesForDataSet(byte dataSet, DalsatiaDevice device) {
						
					}
					
					@Override
					public void didCountNumberOfDataSets(int count, final DalsatiaDevice device) {
						Log.d(TAG, "didCountNumberOfDataSets:" + count);
						// The count is stored before the thread starts, so the runnable and later
						// callbacks see the new value.
						totalDataSets = count;
						
						Runnable runnable = new Runnable(){
				            public void run() {
				            	// Without data sets the chain goes on with the clock.
				            	if (totalDataSets > 0) device.countRecordsForDataSet((byte) 0);
				            	else device.readClockFromDevice(device);
				            }
				    };

				    Thread thread = new Thread(runnable);
				    thread.start();
						
					}
				};
				// Starts the chain, and its result arrives in didUpdateCurrentSensorData.
				dev.readAllCurrentSensorValues(dev);
				
				
			}
			
			
			
			@Override
			public void didUpdateScanData(final DalsatiaDevice dev) {

				
				
				
			}
			
			@Override
			public void didDetectNewDalsatiaDevice(DalsatiaDevice dev) {
				
				Log.d(TAG, "Found new device : "  + dev.mDevice.getName());
				// Every device whose name contains "204" is connected and replaces
				// connectedDevice. Other devices are only logged.
				if (dev.mDevice.getName().contains("204")){
					
					connectedDevice = dev;
					deviceManager.connectDalsatiaDevice(dev);
					
				}
				
				
				
			}
		};
		
	}

}
