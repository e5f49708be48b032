/*
 * A read-only response holder. Added or changed users arrive as full objects and deleted ones as
 * ids only, and each getter returns null while its field is unset.
 */
package com.garbevia.bestring.webservices.responses;

import com.garbevia.bestring.models.User;

import java.util.List;

/**
 * Users added or changed since the last sync, ids of the deleted ones, and the new sync date.
 */
public class UsersResponseContent
{
    private List<User> users;
    /**
     * Only ids are kept here, as Long values, apart from the list of full User objects.
     */
    private List<Long> deletedUsers;
    /**
     * Kept as the raw string from the response; no date parsing happens here.
     */
    private String lastUpdate;

    public List<User> getUsers()
    {
        return users;
    }

    public List<Long> getDeletedUsers()
    {
        return deletedUsers;
    }

    public String getLastUpdate()
    {
        return lastUpdate;
    }
}
