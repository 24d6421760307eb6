/*
 * Describes one device as a set of Gson-named fields: callers fill a Builder through chained
 * setters, then call build(), which copies every builder field into a new model in the private
 * constructor. After build, only memory size, free memory and the low-memory flag can still be
 * changed, through the instance setters at the end. The class has no getters, so its values leave
 * it through reflection-based serialization such as Gson, which uses each @SerializedName value as
 * the JSON key.
 */
package ir.tapsell.sdk.sentry.model.contexts;

import com.google.gson.annotations.SerializedName;

/**
 * Any field never set on the Builder keeps the Java default in the built model: null for strings,
 * 0 for numbers, false for flags.
 */
public class DeviceContextModel {
    /**
     * The annotation value, not the Java field name, is the serialized key, so renaming a field is
     * safe but changing the string changes the output.
     */
    @SerializedName("name")
    private String name;

    @SerializedName("family")
    private String family;

    @SerializedName("model")
    private String model;

    /**
     * The key uses snake_case ("model_id") while the field is camelCase; keep both in step when
     * adding similar fields.
     */
    @SerializedName("model_id")
    private String modelId;

    /**
     * Here the key "arch" is shorter than the field name "architecture", so searching output for
     * the field name will not find it.
     */
    @SerializedName("arch")
    private String architecture;

    @SerializedName("orientation")
    private String orientation;

    @SerializedName("manufacturer")
    private String manufacturer;

    @SerializedName("brand")
    private String brand;

    @SerializedName("screen_resolution")
    private String screenResolution;

    /**
     * Stored as a float, unlike the integer screen_dpi below, so fractional densities such as 2.75
     * survive serialization.
     */
    @SerializedName("screen_density")
    private float screenDensity;

    @SerializedName("screen_dpi")
    private int screenDpi;

    @SerializedName("online")
    private boolean online;

    @SerializedName("low_memory")
    private boolean lowMemory;

    @SerializedName("simulator")
    private boolean simulator;

    /**
     * The memory and storage sizes are longs, so values above the int limit of about 2.1 billion,
     * such as 4294967296 for 4 GiB counted in bytes, fit without overflow.
     */
    @SerializedName("memory_size")
    private long memorySize;

    @SerializedName("free_memory")
    private long freeMemory;

    @SerializedName("usable_memory")
    private long usableMemory;

    @SerializedName("storage_size")
    private long storageSize;

    @SerializedName("free_storage")
    private long freeStorage;

    @SerializedName("external_storage_size")
    private long externalStorageSize;

    @SerializedName("external_free_storage")
    private long externalFreeStorage;

    /**
     * Boot time is kept as a preformatted string; this class applies no date format or parsing.
     */
    @SerializedName("boot_time")
    private String bootTime;

    @SerializedName("timezone")
    private String timezone;

    // Private constructor for Builder
    private DeviceContextModel(Builder builder) {
        // Each builder field is copied once at build time, so later calls on the same Builder do
        // not change models it has already built.
        this.name = builder.name;
        this.family = builder.family;
        this.model = builder.model;
        this.modelId = builder.modelId;
        this.architecture = builder.architecture;
        this.orientation = builder.orientation;
        this.manufacturer = builder.manufacturer;
        this.brand = builder.brand;
        this.screenResolution = builder.screenResolution;
        this.screenDensity = builder.screenDensity;
        this.screenDpi = builder.screenDpi;
        this.online = builder.online;
        this.lowMemory = builder.lowMemory;
        this.simulator = builder.simulator;
        this.memorySize = builder.memorySize;
        this.freeMemory = builder.freeMemory;
        this.usableMemory = builder.usableMemory;
        this.storageSize = builder.storageSize;
        this.freeStorage = builder.freeStorage;
        this.externalStorageSize = builder.externalStorageSize;
        this.externalFreeStorage = builder.externalFreeStorage;
        this.bootTime = builder.bootTime;
        this.timezone = builder.timezone;
    }

    // Static class Builder
    public static class Builder {
        /**
         * These mirror the model's fields one to one; a field added to the model needs a matching
         * field here, a setter, and a copy line in the constructor.
         */
        private String name;
        private String family;
        private String model;
        private String modelId;
        private String architecture;
        private String orientation;
        private String manufacturer;
        private String brand;
        private String screenResolution;
        private float screenDensity;
        private int screenDpi;
        private boolean online;
        private boolean lowMemory;
        private boolean simulator;
        private long memorySize;
        private long freeMemory;
        private long usableMemory;
        private long storageSize;
        private long freeStorage;
        private long externalStorageSize;
        private long externalFreeStorage;
        private String bootTime;
        private String timezone;

        /**
         * Every setter returns this, so calls chain, for example new
         * Builder().setName(n).setModel(m).build().
         */
        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setFamily(String family) {
            this.family = family;
            return this;
        }

        public Builder setModel(String model) {
            this.model = model;
            return this;
        }

        public Builder setModelId(String modelId) {
            this.modelId = modelId;
            return this;
        }

        public Builder setArchitecture(String architecture) {
            this.architecture = architecture;
            return this;
        }

        public Builder setOrientation(String orientation) {
            this.orientation = orientation;
            return this;
        }

        public Builder setManufacturer(String manufacturer) {
            this.manufacturer = manufacturer;
            return this;
        }

        public Builder setBrand(String brand) {
            this.brand = brand;
            return this;
        }

        public Builder setScreenResolution(String screenResolution) {
            this.screenResolution = screenResolution;
            return this;
        }

        public Builder setScreenDensity(float screenDensity) {
            this.screenDensity = screenDensity;
            return this;
        }

        public Builder setScreenDpi(int screenDpi) {
            this.screenDpi = screenDpi;
            return this;
        }

        public Builder setOnline(boolean online) {
            this.online = online;
            return this;
        }

        public Builder setLowMemory(boolean lowMemory) {
            this.lowMemory = lowMemory;
            return this;
        }

        public Builder setSimulator(boolean simulator) {
            this.simulator = simulator;
            return this;
        }

        public Builder setMemorySize(long memorySize) {
            this.memorySize = memorySize;
            return this;
        }

        public Builder setFreeMemory(long freeMemory) {
            this.freeMemory = freeMemory;
            return this;
        }

        public Builder setUsableMemory(long usableMemory) {
            this.usableMemory = usableMemory;
            return this;
        }

        public Builder setStorageSize(long storageSize) {
            this.storageSize = storageSize;
            return this;
        }

        public Builder setFreeStorage(long freeStorage) {
            this.freeStorage = freeStorage;
            return this;
        }

        public Builder setExternalStorageSize(long externalStorageSize) {
            this.externalStorageSize = externalStorageSize;
            return this;
        }

        public Builder setExternalFreeStorage(long externalFreeStorage) {
            this.externalFreeStorage = externalFreeStorage;
            return this;
        }

        public Builder setBootTime(String bootTime) {
            this.bootTime = bootTime;
            return this;
        }

        public Builder setTimezone(String timezone) {
            this.timezone = timezone;
            return this;
        }

        /**
         * May be called more than once; each call yields a separate model holding the builder's
         * values at that moment.
         */
        public DeviceContextModel build() {
            return new DeviceContextModel(this);
        }
    }

    /**
     * Lets a built model's total memory be refreshed without rebuilding every other field.
     */
    public void setMemorySize(long memorySize) {
        this.memorySize = memorySize;
    }

    /**
     * Updates free memory in place; nothing here checks it against memorySize, so a caller can
     * store a value larger than the total.
     */
    public void setFreeMemory(long freeMemory) {
        this.freeMemory = freeMemory;
    }

    // Method to update lowMemory status
    public void setLowMemory(boolean lowMemory) {
        // Typically set together with the memory values above, since it is one of only three
        // fields that stay writable after build.
        this.lowMemory = lowMemory;
    }
}
