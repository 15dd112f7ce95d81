// Stand-in for the product's notification module: the REST module only injects and exposes it.
package com.hp.systinet.notification;

public interface NotificationApi {
}
