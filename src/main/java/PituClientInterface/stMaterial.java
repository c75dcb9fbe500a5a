package PituClientInterface;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * A downloadable material as the server describes it: tag 0 id, tag 1 thumbnail URL.
 */
public final class stMaterial extends JceStruct {
    public String id = "";
    public String thumbUrl = "";

    @Override
    public void writeTo(JceOutputStream os) {
        os.write(id, 0);
        if (thumbUrl != null) {
            os.write(thumbUrl, 1);
        }
    }

    @Override
    public void readFrom(JceInputStream is) {
        id = is.read(id, 0, true);
        thumbUrl = is.read(thumbUrl, 1, false);
    }
}
