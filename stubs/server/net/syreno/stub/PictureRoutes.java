/*
 * Backend stand-in (see StubServer): the photos of the school's people, as the app fetches them from
 * <SchoolUserOnline project>/pictures/<schoolcode>/stu/<stuNo>.jpg and .../tel/<teacher id>.jpg. No real photos are at
 * hand: each known person gets a small one-colour picture (students green, teachers blue); anyone else is not found.
 */
package net.syreno.stub;

import static net.syreno.stub.StubServer.CORE;
import static net.syreno.stub.StubServer.find;
import static net.syreno.stub.StubServer.openRoute;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import javax.imageio.ImageIO;

public class PictureRoutes {
    static {
        openRoute(CORE + "SchoolUserOnline/pictures/", PictureRoutes::picture);
    }

    static Object picture(StubServer.Req r) throws java.io.IOException {
        String[] parts = r.path.split("/");
        String kind = parts[parts.length - 2], name = parts[parts.length - 1].replaceAll("\\.[^.]*$", "");
        boolean stu = "stu".equals(kind) && find("students", "stuNo", name) != null;
        if (!stu && !("tel".equals(kind) && find("teachers", "id", name) != null)) {
            return null;
        }
        BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 48; x++) {
            for (int y = 0; y < 48; y++) {
                img.setRGB(x, y, (stu ? new Color(0x4CAF50) : new Color(0x2196F3)).getRGB());
            }
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(img, "jpg", bytes);
        return bytes.toByteArray();
    }
}
