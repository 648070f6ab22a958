package com.solvavex.standin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/** Writes the game-server stand-in's data file for a test; restore() puts the shipped one back. */
public final class ServerData {
    private static final Path FILE = Paths.get(GameServer.DATA);
    private static byte[] shipped;

    public static void write(String json) throws IOException {
        if (shipped == null) {
            shipped = Files.readAllBytes(FILE);
        }
        Files.write(FILE, json.getBytes(StandardCharsets.UTF_8));
    }

    public static void restore() throws IOException {
        if (shipped != null) {
            Files.write(FILE, shipped);
        }
    }
}
