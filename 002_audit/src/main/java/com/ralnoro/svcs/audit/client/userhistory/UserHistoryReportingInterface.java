/*
 * Declares queries over login history. The failed-login, login, logoff and user counts each come
 * in three forms: without arguments, bounded by from and to dates, and YTD; getLoginsForUser
 * follows the same pattern for one user's Audit records.
 */
package com.ralnoro.svcs.audit.client.userhistory;

import com.ralnoro.svcs.audit.client.Audit;

import java.util.Date;
import java.util.List;

/**
 * Login and usage statistics.
 */
public interface UserHistoryReportingInterface {

    List<Audit> getLastLoggedInDates();

    /**
     * Returns a single Audit, unlike getLastLoggedInDates, which returns a list.
     */
    Audit getLastLoginForUser(String userId);

    List<Audit> getLoginsForUser(String userId);

    List<Audit> getLoginsForUser(String userId, Date from, Date to);

    List<Audit> getLoginsForUserYTD(String userId);

    int getTotalNumberOfFailedLogins();

    int getTotalNumberOfFailedLogins(Date from, Date to);

    int getTotalNumberOfFailedLoginsYTD();

    int getTotalNumberOfLogins();

    int getTotalNumberOfLogins(Date from, Date to);

    int getTotalNumberOfLoginsYTD();

    int getTotalNumberOfLogoffs();

    int getTotalNumberOfLogoffs(Date from, Date to);

    int getTotalNumberOfLogoffsYTD();

    int getTotalNumberOfUsers();

    int getTotalNumberOfUsers(Date from, Date to);

    int getTotalNumberOfUsersYTD();
}
