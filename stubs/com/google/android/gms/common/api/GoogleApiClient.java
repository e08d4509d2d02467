// Stand-in for Google Play services, which no registry here serves. There is no Play services
// host here, so connect() reports the client connected to its callbacks at once.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {

	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);
		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	private final List<ConnectionCallbacks> connectionCallbacks;

	private GoogleApiClient(List<ConnectionCallbacks> connectionCallbacks) {
		this.connectionCallbacks = connectionCallbacks;
	}

	public void connect() {
		for (ConnectionCallbacks callbacks : connectionCallbacks) {
			callbacks.onConnected(null);
		}
	}

	/** Nothing is held open here, so there is nothing to let go. */
	public void disconnect() {
	}

	public static final class Builder {
		private final List<ConnectionCallbacks> connectionCallbacks = new ArrayList<ConnectionCallbacks>();

		public Builder(Context context) {
		}

		public Builder addApi(Api api) {
			return this;
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
			connectionCallbacks.add(callbacks);
			return this;
		}

		/**
		 * Listener dropped; onConnectionFailed never fires.
		 */
		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			return this;
		}

		/**
		 * Builds without addApi; Play services throws.
		 */
		public GoogleApiClient build() {
			return new GoogleApiClient(connectionCallbacks);
		}
	}
}
