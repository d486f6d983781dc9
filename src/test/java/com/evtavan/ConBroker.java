package com.evtavan;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;

/** Tests whose screens talk to mosquitto: one broker a class, and every screen closed after each test. */
public abstract class ConBroker {

    @BeforeClass
    public static void iniciarBroker() throws Exception {
        Pantalla.iniciarBroker();
    }

    @AfterClass
    public static void detenerBroker() throws Exception {
        Pantalla.detenerBroker();
    }

    @After
    public void cerrar() {
        Pantalla.cerrarTodo();
    }
}
