package com.lorlevik.windchill.keystore;

/** Prints the key store values of the keys given after the product root, one "key=value" a line. */
public class KeyStoreDump {
    public static void main(String[] args) throws Exception {
        WTKeyStore keyStore = new WTKeyStore(args[0]);
        for (int i = 1; i < args.length; i++)
            System.out.println(args[i] + "=" + keyStore.get(args[i]));
    }
}
