/*
 * Builds Drive query strings by appending clauses to a StringBuilder through SearchField, where
 * each constant pairs a query key with a QueryOperator. Each append call puts " and " before its
 * clause whenever the builder already holds text, so clauses join in call order. buildSearchQuery
 * picks its clauses by matching the root string against DriveRoot names, and buildParentsQuery
 * limits results to the untrashed children of one folder.
 */
package com.weltaza.astrq.module.google.drive;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

import unnamed.Logger;

public class DriveSearchParams {

    static String SPACE = " ";
    /**
     * Wraps string values in single quotes, the quoting that formatClause, formatParentsClause and
     * formatOwnersClause apply.
     */
    static String QUOTE = "\'";
    
    public enum QueryOperator {
        Equals(" = "),
        Contains(" contains "),
        In(" in "),
        DateBefore(" < "),
        DateAfter(" > "),
        And(" and "),
        Not(" not "),
        /**
         * The empty symbol suits SharedWithMe, whose clause is the bare key with no operator or
         * value.
         */
        N_A("");

        public String symbol;
        QueryOperator(String symbol) {
            this.symbol = symbol;
        }
    }

    public enum SearchField {
        Title("title", QueryOperator.Contains),
        FullText("fullText", QueryOperator.Contains),
        MimeType("mimeType", QueryOperator.Equals),
        ModifiedDateBefore("modifiedDate", QueryOperator.DateBefore),
        ModifiedDateAfter("modifiedDate", QueryOperator.DateAfter),
        
        LastViewedByMeBefore("lastViewedByMeDate", QueryOperator.DateBefore),
        LastViewedByMeAfter("lastViewedByMeDate", QueryOperator.DateAfter),
        
        Trashed("trashed", QueryOperator.Equals),
        Starred("starred", QueryOperator.Equals),
        Hidden("hidden", QueryOperator.Equals),
        
        Parents("parents", QueryOperator.In),
        Owners("owners", QueryOperator.In),
        Writers("writers", QueryOperator.In),
        Readers("readers", QueryOperator.In),
        SharedWithMe("sharedWithMe", QueryOperator.N_A);

        public String queryKey;
        QueryOperator operator;
        SearchField(String queryKey, QueryOperator operator) {
            this.queryKey = queryKey;
            this.operator = operator;
        }

        /**
         * Turns the millisecond value into decimal text; the date cases of the String overload
         * parse it back into a long.
         */
        public void append(StringBuilder sb, long date) {
            this.append(sb, String.valueOf(date));
        }
        // joins clauses with " and "
        public void append(StringBuilder sb, String value) {
            if (sb.length() > 0) {
                sb.append(QueryOperator.And.symbol);
            }
            // Boolean fields stay unquoted ("trashed = false"), membership fields put the value
            // first ("'abc' in parents"), and Title, FullText and MimeType fall to the default
            // quoted form ("title contains 'report'").
            switch (this) {
                case Trashed:
                case Starred:
                case Hidden:
                    sb.append(formatClause(value, false));
                    break;
                case Parents:
                    sb.append(formatParentsClause(value));
                    break;
                case Owners:
                    sb.append(formatOwnersClause(value));
                    break;
                case Writers:
                case Readers:
                    sb.append(formatParentsClause(value));
                    break;

                case ModifiedDateBefore:
                case ModifiedDateAfter:
                case LastViewedByMeBefore:
                case LastViewedByMeAfter:
                    // A value that is not a number throws NumberFormatException here, after " and
                    // " may already have been appended.
                    long time = Long.parseLong(value);
                    sb.append(formatDateClause(time));
                    break;
                case SharedWithMe:
                    // The value is ignored, so buildSearchQuery passes an empty string.
                    sb.append(getString());
                    break;
                default:
                    sb.append(formatClause(value, true));
                    break;
            }
        }

        private String getString() {
            return queryKey;
        }    

        private String formatClause(String value, boolean quoteValue) {
            return queryKey + operator.symbol
                    + (quoteValue ? (QUOTE + value + QUOTE) : value);
        }

        private String formatParentsClause(String value) {
            return QUOTE + value + QUOTE 
                    + operator.symbol
                    + queryKey;
        }

        /**
         * With value "me" this gives " not 'me' in owners", because the Not symbol carries its own
         * spaces.
         */
        private String formatOwnersClause(String value) {
            return QueryOperator.Not.symbol 
                    + QUOTE + value + QUOTE 
                    + operator.symbol
                    + queryKey;
        }

        private String formatDateClause(long time) {
            // Built in UTC with zero padding, with the month shifted from zero-based; 0 ms
            // gives the clause modifiedDate > '1970-01-01T00:00:00'.
            Calendar cal = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
            cal.setTimeInMillis(time);
            String dateTimeString = String.format(Locale.US, "%04d-%02d-%02dT%02d:%02d:%02d",
                    cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH),
                    cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND));

            return formatClause(dateTimeString, true);
        }
    }

    public static String buildSearchQuery(String term, String root) {

        StringBuilder sb = new StringBuilder();
        
        // A null root matches no name, since equals on a constant name returns false for null, so
        // it takes the final branch.
        if(DriveFileSystem.DriveRoot.STARRED.name().equals(root)) {
        	SearchField.Starred.append(sb, "true");
            SearchField.Trashed.append(sb, "false");
        } else if (DriveFileSystem.DriveRoot.SHARED_WITH_ME.name().equals(root)) {
            SearchField.SharedWithMe.append(sb, "");
        } else if(DriveFileSystem.DriveRoot.RECENTS.name().equals(root)) {
            
            // The cutoff is computed in the device's default zone, but formatDateClause writes
            // that instant in UTC, giving a clause such as "modifiedDate > '…'" followed by " and
            // trashed = false".
            Calendar sevenDaysAgo = Calendar.getInstance();
            sevenDaysAgo.add(Calendar.DAY_OF_MONTH, -7);

            long sevenDays = sevenDaysAgo.getTimeInMillis();
            
            SearchField.ModifiedDateAfter.append(sb, sevenDays);
            SearchField.Trashed.append(sb, "false");
            
        } else if(DriveFileSystem.DriveRoot.TRASH.name().equals(root)) {
            SearchField.Trashed.append(sb, "true");
        } else {
            
            //Do not show trashed items
            SearchField.Trashed.append(sb, "false");
            // Only this branch uses term; for "plan" the query becomes "trashed = false and title
            // contains 'plan'".
            if (term != null && term.length() > 0) {
                SearchField.Title.append(sb, term);
            }
            Logger.log(DriveSearchParams.class, "GDSearchParams getQueryString from Search, String:", sb.toString()); 
        }

        return sb.toString();
    }

    public static String buildParentsQuery(String parentId) {
        StringBuilder sb = new StringBuilder();

        SearchField.Trashed.append(sb, "false");
        // Trashed comes first so the parents clause gets the " and " joiner; parentId "abc" gives
        // "trashed = false and 'abc' in parents".
        SearchField.Parents.append(sb, parentId);
        return sb.toString();
    }
    
    

}
