// greenDAO schema program: the app's local database. Run at generate-sources as a single-file
// source program:
//   java -cp 'target/gen-tools/*' schema/GreenDaoSchema.java target/generated-sources/greendao
// Only its output is compiled into the app. Property names are those the app's code uses.
import org.greenrobot.greendao.generator.DaoGenerator;
import org.greenrobot.greendao.generator.Entity;
import org.greenrobot.greendao.generator.Schema;

import java.io.File;

public class GreenDaoSchema {
    public static void main(String[] args) throws Exception {
        String outDir = args.length > 0 ? args[0] : "target/generated-sources/greendao";
        new File(outDir).mkdirs();

        Schema schema = new Schema(1, "net.caldetra.mea.model.greenDao");

        // languages of the app's texts: global ones (convention_id 0) and per convention
        Entity languages = schema.addEntity("Languages");
        languages.addIdProperty().autoincrement();
        languages.addStringProperty("code");
        languages.addStringProperty("name");
        languages.addLongProperty("convention_id");
        languages.addBooleanProperty("preSelect");

        // SAML identity providers offered at login
        Entity saml = schema.addEntity("SAML");
        saml.addIdProperty();
        saml.addStringProperty("name");
        saml.addIntProperty("position");

        // the conventions (events) that the user may enter
        Entity convention = schema.addEntity("Convention");
        convention.addIdProperty();
        convention.addStringProperty("name");
        convention.addStringProperty("location");
        convention.addStringProperty("start_date");
        convention.addStringProperty("end_date");
        convention.addBooleanProperty("is_public");

        new DaoGenerator().generateAll(schema, outDir);
    }
}
