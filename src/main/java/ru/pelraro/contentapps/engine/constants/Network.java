package ru.pelraro.contentapps.engine.constants;

/**
 * Содержит константы для работы с сетью.
 * 
 */
public class Network {
    /**
     * Таймаут ожидания соединения с сервером, в миллисекундах
     */
    public static final int HTTP_TIMEOUT_MILLIS = 40000;
    
    /**
     * Таймаут ожидания проверки на доступность, в миллисекундах
     */
    public static final int REACHABLE_TIMEOUT_MS = 5 * 1000;
    
    /**
     * "UTF-8" is a charset every Java platform must support, so looking it up by this name always
     * succeeds.
     */
    public static final String HTTP_ENC_DEFAULT = "UTF-8";

}
