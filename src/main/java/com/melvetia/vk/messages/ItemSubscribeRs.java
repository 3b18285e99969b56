/*
 * Response with no fields of its own beyond what Response declares.
 */
package com.melvetia.vk.messages;

import com.melvetia.vk.Response;

public class ItemSubscribeRs extends Response {


}
