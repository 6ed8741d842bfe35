package com.dalsatia.radon.dalsatia.classes.nosql;

/**
 * A table description for the demo: its name, key schema and index count, plus hooks to insert and
 * remove sample data. Subclasses must return non-null strings for every key name and type.
 */
public abstract class DemoNoSQLTableBase {

    /**
     * How many entries to insert on each request of sample data
     */
    public static final int SAMPLE_DATA_ENTRIES_PER_INSERT = 1;

    /**
     * Insert sample values in to the database for this table
     */
    public abstract void insertSampleData();

    /**
     * Remove the sample values in the database for this table
     */
    public abstract void removeSampleData();

    /**
     * Get the name of this table in the database
     * @return A Non-null {@link String} containing the name of this table
     */
    public abstract String getTableName();

    /**
     * Return the name of the {@link com.amazonaws.services.dynamodbv2.model.KeySchemaElement#getAttributeName()}
     * for the this tables DynamoDB Partition Key. If no partition key, then this is the "hash"
     * attribute in DynamoDB Local Secondary Indexes.
     * @return A Non-null {@link String} containing the name of the attribute for
     * the DynamoDB Table's Partition Key or Local Secondary Index's Hash attribute.
     */
    public abstract String getPartitionKeyName();

    /**
     * Get the type of the attribute named by {@link DemoNoSQLTableBase#getPartitionKeyName()}.
     * @return A Non-null {@link String} naming the attribute type of the Partition Key.
     */
    public abstract String getPartitionKeyType();

    /**
     * Get the name of the {@link com.amazonaws.services.dynamodbv2.model.KeySchemaElement#getAttributeName()}
     * @return A Non-null {@link String} containing the name of the attribute for the DynamoDB
     * Table's Sort Key.
     */
    public abstract String getSortKeyName();

    /**
     * Get the type of the attribute named by {@link DemoNoSQLTableBase#getSortKeyName()}.
     * @return A Non-null {@link String} naming the attribute type of the Sort Key.
     */
    public abstract String getSortKeyType();

    /**
     * Get a count of the number of indexes defined on the table.
     * @return the number of Local Secondary Indexes defined on this table.
     */
    public abstract int getNumIndexes();
}
