// Stand-in for the publishing module: the prepared records of one publishing request.
package com.hp.systinet.publishing;

import java.util.ArrayList;
import java.util.List;

public class PublisherResult {
    private final List<PublisherRecord> records = new ArrayList<PublisherRecord>();

    public void add(PublisherRecord record) {
        records.add(record);
    }

    public List<PublisherRecord> list() {
        return records;
    }

    public PublisherRecord getRecordByLocation(String location) {
        for (PublisherRecord record : records) {
            if (record.getLocation().equals(location))
                return record;
        }
        return null;
    }
}
