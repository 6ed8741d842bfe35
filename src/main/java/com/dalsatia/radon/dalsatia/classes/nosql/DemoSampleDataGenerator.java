package com.dalsatia.radon.dalsatia.classes.nosql;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Random values for the sample item of the reports table. Numbers are whole, as the result rows
 * show them as whole numbers.
 */
public class DemoSampleDataGenerator {
    private static final int SAMPLE_LIST_SIZE = 5;
    private static final int MAX_SAMPLE_NUMBER = 1000000;
    private static final Random random = new Random();

    public static List<String> getSampleList() {
        final List<String> list = new ArrayList<>();
        for (int i = 0; i < SAMPLE_LIST_SIZE; i++) {
            list.add(Integer.toString(random.nextInt(MAX_SAMPLE_NUMBER)));
        }
        return list;
    }

    public static double getRandomSampleNumber() {
        return random.nextInt(MAX_SAMPLE_NUMBER) + 1;
    }

    // e.g. "TAG_CITY 4711"
    public static String getRandomSampleString(final String name) {
        return name + " " + random.nextInt(MAX_SAMPLE_NUMBER);
    }
}
