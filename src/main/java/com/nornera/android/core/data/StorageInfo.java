/*
 * Describes a storage backend's state as a type, a context string, a storage version, and sizes
 * and entry counts taken before and after an operation. Instances come either from the no-argument
 * constructor, which marks each numeric field except type as -1, or from StorageInfoBuilder, whose
 * build checks the values first. equals compares the context, the version, the sizes and the entry
 * counts.
 */
package com.nornera.android.core.data;

import com.nornera.android.core.util.ValidationUtils;

public class StorageInfo
{

    private int type;

    private String context;

    private int storageVersion;

    private long sizeBefore;

    private long sizeAfter;

    private long entriesBefore;

    private long entriesAfter;

    /**
     * -1 marks the version, sizes and counts as unknown, while build checks that a builder-made
     * instance holds no negative values.
     */
    public StorageInfo()
    {
        storageVersion = -1;
        sizeBefore = -1;
        sizeAfter = -1;
        entriesBefore = -1;
        entriesAfter = -1;
    }

    public int getType()
    {
        return type;
    }

    public String getContext()
    {
        return context;
    }

    public int getStorageVersion()
    {
        return storageVersion;
    }

    public long getSizeBefore()
    {
        return sizeBefore;
    }

    public long getSizeAfter()
    {
        return sizeAfter;
    }

    @Override
    public boolean equals(Object o)
    {
        if(this == o)
        {
            return true;
        }

        // Uses getClass, so an instance of a subclass never equals a StorageInfo.
        if(o == null || StorageInfo.class != o.getClass())
        {
            return false;
        }

        StorageInfo that = (StorageInfo) o;

        // Null-safe comparison: two null contexts are equal, but a null context and a non-null one
        // are not.
        if(context != null ? !context.equals(that.context) : that.context != null)
        {
            return false;
        }
        if(storageVersion != that.storageVersion)
        {
            return false;
        }
        if(sizeBefore != that.sizeBefore)
        {
            return false;
        }
        if(sizeAfter != that.sizeAfter)
        {
            return false;
        }
        if(entriesBefore != that.entriesBefore)
        {
            return false;
        }

        return entriesAfter == that.entriesAfter;
    }

    public long getEntriesBefore()
    {
        return entriesBefore;
    }

    public long getEntriesAfter()
    {
        return entriesAfter;
    }

    /**
     * Combines the context, type, version, sizes and counts with the usual multiply-by-31 scheme.
     * Each long is folded into an int by XORing its high and low halves, so a sizeBefore of 5
     * contributes 5 and one of 4294967296 contributes 1.
     */
    @Override
    public int hashCode()
    {
        int result = context != null ? context.hashCode() : 0;
        result = 31 * result + type;
        result = 31 * result + storageVersion;
        result = 31 * result + (int) (sizeBefore ^ (sizeBefore >>> 32));
        result = 31 * result + (int) (sizeAfter ^ (sizeAfter >>> 32));
        result = 31 * result + (int) (entriesBefore ^ (entriesBefore >>> 32));
        result = 31 * result + (int) (entriesAfter ^ (entriesAfter >>> 32));
        return result;
    }

    public StorageInfo(StorageInfo.StorageInfoBuilder builder)
    {
        type = builder.type;
        context = builder.context;
        storageVersion = builder.storageVersion;
        sizeBefore = builder.sizeBefore;
        sizeAfter = builder.sizeAfter;
        entriesBefore = builder.entriesBefore;
        entriesAfter = builder.entriesAfter;
    }

    /**
     * Builder fields start at 0, so unset sizes and counts pass the non-negative checks as 0,
     * while the context must be set explicitly.
     */
    public static class StorageInfoBuilder
    {
        private int type;

        private String context;

        private int storageVersion;

        private long sizeBefore;

        private long sizeAfter;

        private long entriesBefore;

        private long entriesAfter;

        public StorageInfoBuilder()
        {
        }

        public StorageInfoBuilder setType(int type)
        {
            this.type = type;
            return this;
        }

        public StorageInfoBuilder setStorageVersion(int storageVersion)
        {
            this.storageVersion = storageVersion;
            return this;
        }

        public StorageInfoBuilder setEntriesBefore(long entriesBefore)
        {
            this.entriesBefore = entriesBefore;
            return this;
        }

        public StorageInfoBuilder setEntriesAfter(long entriesAfter)
        {
            this.entriesAfter = entriesAfter;
            return this;
        }

        public StorageInfoBuilder setContext(String context)
        {
            this.context = context;
            return this;
        }

        public StorageInfoBuilder setSizeAfter(long sizeAfter)
        {
            this.sizeAfter = sizeAfter;
            return this;
        }

        public StorageInfoBuilder setSizeBefore(long sizeBefore)
        {
            this.sizeBefore = sizeBefore;
            return this;
        }

        /**
         * The context must be non-null, and the version, sizes and entry counts must not be
         * negative; the type is not checked.
         */
        public StorageInfo build()
        {
            ValidationUtils.checkNotNull(context, "Context");
            ValidationUtils.checkNotNegative(storageVersion, "Storage version");
            ValidationUtils.checkNotNegative(sizeBefore, "Size before");
            ValidationUtils.checkNotNegative(sizeAfter, "Size after");
            ValidationUtils.checkNotNegative(entriesBefore, "Entries before");
            ValidationUtils.checkNotNegative(entriesAfter, "Entries after");

            return new StorageInfo(this);
        }

    }

}
