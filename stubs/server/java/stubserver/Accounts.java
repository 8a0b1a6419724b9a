package stubserver;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The server's customer accounts, kept in accounts.txt of the data folder, one a line, tab-separated:
 * id, SHA-256 of the password (hex), customer number, name, bound device udid ("" = none),
 * bound device model, is_hybrid_sb (1/0), active membership (1/0). Lines starting with # are notes.
 */
public class Accounts {

    public static class Account {
        public String id;
        public String passwordHash;
        public int customerNo;
        public String name;
        public String udid;
        public String deviceType;
        public boolean hybrid;
        public boolean active;
    }

    private final File mFile;
    private List<Account> mAccounts;
    private long mLoaded;

    Accounts(File file) {
        mFile = file;
    }

    private List<Account> all() {
        // read again when the operator changed the file
        if (mAccounts != null && mFile.lastModified() == mLoaded) return mAccounts;
        mLoaded = mFile.lastModified();
        mAccounts = new ArrayList<>();
        if (!mFile.exists()) return mAccounts;
        try {
            for (String line : Files.readAllLines(mFile.toPath(), StandardCharsets.UTF_8)) {
                if (line.isBlank() || line.startsWith("#")) continue;
                String[] f = line.split("\t", -1);
                Account a = new Account();
                a.id = f[0];
                a.passwordHash = f[1];
                a.customerNo = Integer.parseInt(f[2].trim());
                a.name = f[3];
                a.udid = f[4];
                a.deviceType = f[5];
                a.hybrid = "1".equals(f[6].trim());
                a.active = "1".equals(f[7].trim());
                mAccounts.add(a);
            }
        } catch (IOException e) {
            throw new IllegalStateException("accounts: " + e);
        }
        return mAccounts;
    }

    public synchronized Account findById(String id) {
        for (Account a : all()) if (a.id.equals(id)) return a;
        return null;
    }

    public synchronized Account findByNo(int customerNo) {
        for (Account a : all()) if (a.customerNo == customerNo) return a;
        return null;
    }

    /** Binds the account to a device (udid and model) or, with "", releases it; saved at once. */
    public synchronized void bind(Account account, String udid, String deviceType) {
        account.udid = udid;
        account.deviceType = deviceType;
        StringBuilder sb = new StringBuilder("# id\tsha256\tcustomer_no\tname\tudid\tdevice_type\thybrid\tactive\n");
        for (Account a : all()) {
            sb.append(String.join("\t", a.id, a.passwordHash, String.valueOf(a.customerNo), a.name, a.udid,
                    a.deviceType, a.hybrid ? "1" : "0", a.active ? "1" : "0")).append('\n');
        }
        try {
            Files.write(mFile.toPath(), sb.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("accounts: " + e);
        }
    }
}
