/*
 * Carries the operating system name, version, build and kernel version for Gson serialization,
 * with kernelVersion emitted as kernel_version. Values enter only through the Builder's chained
 * setters; build() hands the builder to the private constructor, which copies all four strings.
 */
package ir.tapsell.sdk.sentry.model.contexts;

import com.google.gson.annotations.SerializedName;

public class OSContextModel {

	@SerializedName("name")
	private String name;

	@SerializedName("version")
	private String version;

	@SerializedName("build")
	private String build;

	@SerializedName("kernel_version")
	private String kernelVersion;

	private OSContextModel(Builder builder) {
		this.name = builder.name;
		this.version = builder.version;
		this.build = builder.build;
		this.kernelVersion = builder.kernelVersion;
	}

	/**
	 * {@code OSContextModel} builder static inner class.
	 */
	public static class Builder {
		private String name;
		private String version;
		private String build;
		private String kernelVersion;

		/**
		 * Each setter returns this so calls can be chained; a repeated call overwrites the earlier
		 * value, and null is stored as is.
		 */
		public Builder setName(String name) {
			this.name = name;
			return this;
		}

		public Builder setVersion(String version) {
			this.version = version;
			return this;
		}

		public Builder setBuild(String build) {
			this.build = build;
			return this;
		}

		public Builder setKernelVersion(String kernelVersion) {
			this.kernelVersion = kernelVersion;
			return this;
		}

		public OSContextModel build() {
			return new OSContextModel(this);
		}
	}
}
