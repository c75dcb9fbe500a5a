package PituClientInterface;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * A material category as the server describes it: tag 0 id.
 */
public final class stCategory extends JceStruct {
    public String id = "";

    @Override
    public void writeTo(JceOutputStream os) {
        os.write(id, 0);
    }

    @Override
    public void readFrom(JceInputStream is) {
        id = is.read(id, 0, true);
    }
}
