package com.dalsatia.radon.dalsatia.classes;

// struct used for saving sensor data to file
public class SensorDataSample{
    float radon;
    float pressure;
    float temperature;
    float humidity;

    /**
     * Parameters are ordered radon, temperature, humidity, pressure, unlike the fields.
     */
    SensorDataSample(float mRadon, float mTemperature, float mHumidity, float mPressure) {
        radon = mRadon;
        pressure = mPressure;
        temperature = mTemperature;
        humidity = mHumidity;
    }
}
