/*
 * Empty request type with no fields or methods, and no request class here extends it.
 */
package com.ralledex.fansv5.message.request;

public class BaseRequest {
}
