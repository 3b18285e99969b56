package com.melvetia.like.vk.server;

/**
 * Thrown by the server calls that act for a user when nobody is signed in with VK.
 */
public class NoUserIdException extends Exception {

    public NoUserIdException() {
        super("Пользователь не авторизован во ВКонтакте");
    }
}
