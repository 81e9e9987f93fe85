// Stand-in for the platform's error when the API client properties cannot be read.
package com.yantra.interop.client;

public class ClientPropertiesNotFoundException extends Exception {

    public ClientPropertiesNotFoundException(String message) {
        super(message);
    }
}
