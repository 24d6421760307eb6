/*
 * Groups device, OS, app and SDK context objects into one Gson-serialized object whose JSON keys
 * are device, os, app and tapsell_sdk. A caller fills the nested Builder with any subset of these
 * and calls build; parts never set stay null.
 */
package ir.tapsell.sdk.sentry.model.contexts;

import com.google.gson.annotations.SerializedName;

public class ContextsInterface {

	@SerializedName("device")
	private DeviceContextModel device;

	@SerializedName("os")
	private OSContextModel os;

	@SerializedName("app")
	private AppContextModel app;

	@SerializedName("tapsell_sdk")
	private TapsellSDKContextModel tapsellSDK;

	/**
	 * Copies the builder's four references at build time, so later builder setter calls do not
	 * change an already-built instance.
	 */
	private ContextsInterface(Builder builder) {
		device = builder.device;
		os = builder.os;
		app = builder.app;
		tapsellSDK = builder.tapsellSDK;
	}


	/**
	 * {@code ContextsInterface} builder static inner class.
	 */
	public static class Builder {
		private DeviceContextModel device;
		private OSContextModel os;
		private AppContextModel app;
		private TapsellSDKContextModel tapsellSDK;

		public Builder setDevice(DeviceContextModel device) {
			this.device = device;
			return this;
		}

		public Builder setOs(OSContextModel os) {
			this.os = os;
			return this;
		}

		public Builder setApp(AppContextModel app) {
			this.app = app;
			return this;
		}

		public Builder setTapsellSDK(TapsellSDKContextModel tapsellSDK) {
			this.tapsellSDK = tapsellSDK;
			return this;
		}

		public ContextsInterface build() {
			return new ContextsInterface(this);
		}
	}
}
