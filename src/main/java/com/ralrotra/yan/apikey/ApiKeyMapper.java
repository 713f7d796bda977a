/*
 * Builds an ApiKeyEntry from the current row of a query result by reading the app_name, api_key
 * and domain columns; the caller advances the ResultSet.
 */
package com.ralrotra.yan.apikey;

import com.ralrotra.yan.util.DBUtil;

import java.sql.ResultSet;
import java.sql.SQLException;

public class ApiKeyMapper implements DBUtil.Mapper<ApiKeyEntry> {

    @Override
    public ApiKeyEntry map(final ResultSet rs) throws SQLException {
        ApiKeyEntry entry = new ApiKeyEntry();
        entry.setAppName(rs.getString("app_name"));
        entry.setApikey(rs.getString("api_key"));
        entry.setDomain(rs.getString("domain"));
        return entry;
    }
}
