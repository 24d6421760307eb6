/*
 * Holds an app identifier and version that Gson writes under snake_case JSON keys. Values are
 * collected through the nested Builder and copied once into an instance whose fields have no
 * setters.
 */
package ir.tapsell.sdk.sentry.model.contexts;

import com.google.gson.annotations.SerializedName;

public class AppContextModel {

	@SerializedName("app_identifier")
	private String appIdentifier;
	@SerializedName("app_version")
	private String appVersion;

	/**
	 * Private, so instances come only from Builder.build().
	 */
	private AppContextModel(Builder builder) {
		this.appIdentifier = builder.appIdentifier;
		this.appVersion = builder.appVersion;
	}

	public static class Builder {
		private String appIdentifier;
		private String appVersion;

		public Builder setAppIdentifier(String appIdentifier) {
			this.appIdentifier = appIdentifier;
			return this;
		}

		public Builder setAppVersion(String appVersion) {
			this.appVersion = appVersion;
			return this;
		}

		public AppContextModel build() {
			return new AppContextModel(this);
		}
	}
}
