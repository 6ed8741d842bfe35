// Stand-in for the generated cloud glue class com.aws.mobile.AWSMobileClient, which is not served
// (its sign-in part is a service that is not rebuilt). It hands out a real DynamoDBMapper over an
// AmazonDynamoDBClient with plain stand-in credentials. The endpoint is the system property
// "dynamodb.endpoint" or the env var DYNAMODB_ENDPOINT, by default the local DynamoDB stand-in
// started by stubs/dynalite/start.sh.
package com.aws.mobile;

import android.content.Context;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMapper;
import com.amazonaws.services.dynamodbv2.AmazonDynamoDBClient;

public class AWSMobileClient {
    private static final String DEFAULT_ENDPOINT = "http://127.0.0.1:4567";
    private static AWSMobileClient instance;

    private final AmazonDynamoDBClient dynamoDBClient;
    private final DynamoDBMapper dynamoDBMapper;

    private AWSMobileClient() {
        dynamoDBClient = new AmazonDynamoDBClient(new BasicAWSCredentials("standin", "standin"),
                new ClientConfiguration());
        dynamoDBMapper = new DynamoDBMapper(dynamoDBClient);
    }

    /** Creates the client once; no network is used until a mapper call. */
    public static synchronized void initializeMobileClientIfNecessary(final Context context) {
        if (instance == null) {
            instance = new AWSMobileClient();
        }
    }

    public static synchronized AWSMobileClient defaultMobileClient() {
        return instance;
    }

    /** The endpoint setting is read on every call, so mappers already handed out follow it. */
    public synchronized DynamoDBMapper getDynamoDBMapper() {
        String endpoint = System.getProperty("dynamodb.endpoint", System.getenv("DYNAMODB_ENDPOINT"));
        dynamoDBClient.setEndpoint(endpoint != null ? endpoint : DEFAULT_ENDPOINT);
        return dynamoDBMapper;
    }
}
