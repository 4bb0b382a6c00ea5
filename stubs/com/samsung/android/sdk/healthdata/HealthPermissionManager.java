/*
 * Stand-in for the Samsung Health Data SDK (com.samsung.android.sdk.healthdata), not served
 * here: permission checks and requests; both need a connected store and throw
 * IllegalStateException otherwise.
 */
package com.samsung.android.sdk.healthdata;

import android.app.Activity;

import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Both isPermissionAcquired and requestPermissions throw IllegalStateException through
 * checkConnected, since the store here never connects. PermissionKey compares and hashes by data
 * type and permission type, so equal keys find the same map entry.
 */
public class HealthPermissionManager
{
    public enum PermissionType
    {
        READ, WRITE
    }

    public static class PermissionKey
    {
        private final String dataType;
        private final PermissionType permissionType;

        public PermissionKey( String dataType, PermissionType permissionType )
        {
            this.dataType = dataType;
            this.permissionType = permissionType;
        }

        public String getDataType()
        {
            return dataType;
        }

        public PermissionType getPermissionType()
        {
            return permissionType;
        }

        @Override
        public boolean equals( Object o )
        {
            return o instanceof PermissionKey && Objects.equals( dataType, ( (PermissionKey) o ).dataType )
                    && permissionType == ( (PermissionKey) o ).permissionType;
        }

        @Override
        public int hashCode()
        {
            return Objects.hash( dataType, permissionType );
        }
    }

    public static class PermissionResult extends HealthResultHolder.BaseResult
    {
        private final Map<PermissionKey, Boolean> resultMap;

        public PermissionResult( Map<PermissionKey, Boolean> resultMap, int status )
        {
            super( status, resultMap == null ? 0 : resultMap.size() );
            this.resultMap = resultMap;
        }

        public Map<PermissionKey, Boolean> getResultMap()
        {
            return resultMap;
        }
    }

    private final HealthDataStore store;

    public HealthPermissionManager( HealthDataStore store )
    {
        this.store = store;
    }

    public Map<PermissionKey, Boolean> isPermissionAcquired( Set<PermissionKey> keys )
    {
        HealthDataStore.checkConnected( store );
        return null;
    }

    public HealthResultHolder<PermissionResult> requestPermissions( Set<PermissionKey> keys, Activity activity )
    {
        HealthDataStore.checkConnected( store );
        return null;
    }
}
