// Stand-in for the app's backend services (not reachable here): the image host. Every image URL the
// stand-in hands out has the form /images/{rrggbb}/{width}x{height}/{name}.png and is answered with a
// plain PNG of that colour and size.
package backend;

import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

class ImageHandler extends BackendHandler {

    private static final int MAX_SIDE = 2048;

    private final Map<String, byte[]> mCache = new ConcurrentHashMap<>();

    ImageHandler(BackendServer server) {
        super(server);
    }

    @Override
    void handle(HttpExchange exchange, String path) throws Exception {
        List<String> s = segments(path);
        if (s.size() != 3 || !s.get(0).matches("[0-9a-fA-F]{6}") || !s.get(1).matches("\\d{1,4}x\\d{1,4}") || !s.get(2).endsWith(".png")) {
            error(exchange, 404, "IMAGE_NOT_FOUND", "Imagem inexistente: " + path);
            return;
        }
        String[] size = s.get(1).split("x");
        int width = Integer.parseInt(size[0]), height = Integer.parseInt(size[1]);
        if (width < 1 || height < 1 || width > MAX_SIDE || height > MAX_SIDE) {
            error(exchange, 400, "INVALID_SIZE", "Tamanho fora do limite: " + s.get(1));
            return;
        }
        byte[] png = mCache.computeIfAbsent(s.get(0) + "/" + s.get(1), key -> draw(Integer.parseInt(s.get(0), 16), width, height));
        exchange.getResponseHeaders().set("Cache-Control", "max-age=86400");
        send(exchange, 200, "image/png", png);
    }

    private static byte[] draw(int rgb, int width, int height) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(new Color(rgb));
        graphics.fillRect(0, 0, width, height);
        graphics.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
