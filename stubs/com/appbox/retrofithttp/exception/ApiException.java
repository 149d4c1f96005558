// Stand-in for the maker's HTTP library (not served): a failed request.
package com.appbox.retrofithttp.exception;

public class ApiException extends Exception {

    public ApiException(String message) {
        super(message);
    }
}
