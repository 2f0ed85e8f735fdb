/*
 * An immutable value for one row, used to insert (with no id yet) and to return query results.
 */
package database;

/**
 * One stored report row: its id (null before insert), its collector ("get" or "post") and its
 * encoded payload.
 */
public class ReportRecord {
    public final Long id;
    public final String collector;
    public final String payload;

    public ReportRecord(Long id, String collector, String payload) {
        this.id = id;
        this.collector = collector;
        this.payload = payload;
    }
}
