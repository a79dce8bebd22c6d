package crc.carsapp.modules.floodgates.models;

/**
 * An item shown in the ticker tape: a title that scrolls by and a message shown when it is tapped.
 */
public interface TickerTapeItem {
    String getTitle();

    String getMessage();
}
