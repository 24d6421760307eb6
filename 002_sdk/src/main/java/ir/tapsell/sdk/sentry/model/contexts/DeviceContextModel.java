package ir.tapsell.sdk.sentry.model.contexts;

import com.google.gson.annotations.SerializedName;

/**
 * Gson payload for the device context. The string fields stay null and are left out when not set.
 */
public class DeviceContextModel {
	@SerializedName("name")
	private String name;

	@SerializedName("model")
	private String model;

	@SerializedName("model_id")
	private String modelId;

	@SerializedName("orientation")
	private String orientation;

	@SerializedName("manufacturer")
	private String manufacturer;

	@SerializedName("brand")
	private String brand;

	/**
	 * A primitive float is never null, so it is always written. If the builder never set it, the
	 * JSON holds 0.0, which can't be told apart from a real zero.
	 */
	@SerializedName("screen_density")
	private float screenDensity;

	/**
	 * Creates a new instance of {@link DeviceContextModel}.
	 * Constructs the class using an instance of {@link DeviceContextModel.Builder}.
	 *
	 * @param builder builder object of the class
	 */
	private DeviceContextModel(Builder builder) {
		name = builder.name;
		model = builder.model;
		modelId = builder.modelId;
		manufacturer = builder.manufacturer;
		orientation = builder.orientation;
		brand = builder.brand;
		// Every field is copied once here. Builder calls made after build() do not reach this
		// instance.
		screenDensity = builder.screenDensity;
	}

	/**
	 * {@code DeviceContextModel} builder static inner class.
	 */
	public static class Builder {
		private String name;
		private String model;
		private String modelId;
		private String orientation;
		private String manufacturer;
		private String brand;
		private float screenDensity;

		public Builder setName(String name) {
			this.name = name;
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

		/**
		 * Keep this a float: the field it fills is serialized as a JSON number.
		 */
		public Builder setScreenDensity(float screenDensity) {
			this.screenDensity = screenDensity;
			return this;
		}

		public DeviceContextModel build() {
			return new DeviceContextModel(this);
		}
	}
}
