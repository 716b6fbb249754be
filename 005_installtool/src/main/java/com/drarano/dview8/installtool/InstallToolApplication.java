package com.drarano.dview8.installtool;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.CommandLineRunner;
import org.springframework.boot.ExitCodeGenerator;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.WebApplicationType;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.data.mongo.MongoDataAutoConfiguration;
import org.springframework.boot.autoconfigure.mongo.MongoAutoConfiguration;

/**
 * Runs one install step and exits with its code (0: success, otherwise failure):
 * <ul>
 * <li>createSql srcDir dstDir: schema.sql, builtin.sql and one sql file per table folder of srcDir</li>
 * <li>executeSql sqlFile psqlBinPath [dview8]: runs the file with psql, connected to the dview8
 * database when the third argument is "dview8"</li>
 * <li>checkConnection databaseName</li>
 * <li>upgradeTemplate sqlFolder psqlBinPath</li>
 * </ul>
 * The connection settings are db.postgresql.server.* (AppConf).
 */
@SpringBootApplication(exclude = {MongoAutoConfiguration.class, MongoDataAutoConfiguration.class})
public class InstallToolApplication implements CommandLineRunner, ExitCodeGenerator {

    private static final Logger logger = LoggerFactory.getLogger(InstallToolApplication.class);

    @Autowired
    private AppConf appConf;

    // Starts at 1, so an unknown step or a wrong argument count exits as a failure.
    private int exitCode = 1;

    public static void main(String[] args) {
        SpringApplication application = new SpringApplication(InstallToolApplication.class);
        // No web server is started. The process runs one step and then exits.
        application.setWebApplicationType(WebApplicationType.NONE);
        // SpringApplication.exit asks the ExitCodeGenerator beans, this class among them, so the
        // step's code becomes the process exit status.
        System.exit(SpringApplication.exit(application.run(args)));
    }

    @Override
    public void run(String... args) {
        // With no arguments the step is empty, which matches no branch and reaches the usage
        // message.
        String step = args.length > 0 ? args[0] : "";
        String user = appConf.getDbPsqlServerUsername();
        String password = appConf.getDbPsqlServerPassword();
        String host = appConf.getDbPsqlServerHostAddr();
        Integer port = appConf.getDbPsqlServerHostPort();
        if ("createSql".equals(step) && args.length == 3) {
            exitCode = CreateSqlFile.createSqlFile(args[1], args[2]);
        } else if ("executeSql".equals(step) && args.length >= 3) {
            // Only a fourth argument equal to "dview8" sets this. Anything else, or nothing,
            // leaves it false, and further arguments are ignored.
            boolean toDview8 = args.length > 3 && "dview8".equals(args[3]);
            exitCode = CreateSqlFile.executeSql(args[1], user, password, host, port, args[2], toDview8);
        } else if ("checkConnection".equals(step) && args.length == 2) {
            // CheckConnection takes the port as text, and a null port becomes "null".
            exitCode = CheckConnection.connectDB(user, password, host, String.valueOf(port), args[1]);
        } else if ("upgradeTemplate".equals(step) && args.length == 3) {
            exitCode = UpgradeDevTemplate.upgradeTemplate(args[1], user, password, host, port, args[2]);
        } else {
            logger.error("usage: createSql srcDir dstDir | executeSql sqlFile psqlBinPath [dview8]"
                    + " | checkConnection databaseName | upgradeTemplate sqlFolder psqlBinPath");
        }
        logger.info("{} finished with code {}", step, exitCode);
    }

    @Override
    public int getExitCode() {
        return exitCode;
    }
}
