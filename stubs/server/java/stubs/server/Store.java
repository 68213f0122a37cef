package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the app's backend: the state the stand-in server keeps (users, sessions, issued
 * codes and captchas, received SMS), saved as JSON after every request so that it survives
 * between runs. Handlers of later features add their own tables here.
 */
public class Store {

    public static class User {
        public int id;
        public String phone = "";
        public String email = "";
        public String username = "";
        public String firstName = "";
        public String lastName = "";
        /** Hex: the salt the client hashes the login password with, and SHA-256(salt, client hash). */
        public String passwordSalt = "";
        public String passwordHash = "";
        /** The two-step password in the same form, kept apart from the login password, and its hint. */
        public String twoStepSalt = "";
        public String twoStepHash = "";
        public String passwordHint = "";
        public int failedPasswords;
        public int created;
        /** The ID token of the Google account bound to this one, empty while none is bound. */
        public String googleToken = "";
        /** The emoji status in use, null for none (StatusHandlers). */
        public StatusHandlers.Status status;
        /** The stored file of the profile photo, 0 for none (ProfileHandlers). */
        public long photoId;
    }

    public static class Session {
        public long authKeyId;
        public int keyId;
        public int userId;
        public int created;
        public String device = "";
        public String appVersion = "";
    }

    /** A code sent by SMS or e-mail; its hash goes to the client, which sends it back with the code. */
    public static class Code {
        public String hash;
        public String target;
        public String code;
        public long expires;
        public int attempts;
    }

    public static class Captcha {
        public String token;
        public String answer;
        public int type;
        public long expires;
        public boolean passed;
    }

    public static class Sms {
        public String from;
        public String text;
        public long time;
    }

    public int lastUserId = 100000;
    public Map<Integer, User> users = new TreeMap<>();
    public Map<Long, Session> sessions = new TreeMap<>();
    public Map<String, Code> codes = new TreeMap<>();
    public Map<String, Captcha> captchas = new TreeMap<>();
    /** When codes were sent to each phone or e-mail (ms), for the flood limits. */
    public Map<String, List<Long>> codesSent = new TreeMap<>();
    public List<Sms> smsReceived = new ArrayList<>();
    /** Dialogs, messages, update logs and file ids (MessageHandlers). */
    public MessageHandlers.Data messages;
    /** Wallets and buy-coin orders (WalletHandlers). */
    public WalletHandlers.Data wallet;
    /** The wallet home: money, payment methods, orders, guaranteed trades, merchant orders (WalletHomeHandlers). */
    public WalletHomeHandlers.Data walletHome;
    /** Red packets: their shares and who took them (RedPacketHandlers). */
    public RedPacketHandlers.Data redPackets;
    /** Password red packets: their shares, passwords and who took them (PwdRedPacketHandlers). */
    public PwdRedPacketHandlers.Data pwdRedPackets;
    /** Contact lists, starred contacts and contact applies (ContactHandlers). */
    public ContactHandlers.Data contacts;
    /** Groups, their members and the game kinds (GroupHandlers). */
    public GroupHandlers.Data groups;
    /** About texts and profile details (ProfileHandlers). */
    public ProfileHandlers.Data profiles;
    /** QR codes, desktop logins and third-party apps' sessions (QrHandlers). */
    public QrHandlers.Data qr;
    /** The sticker sets on offer (StickerHandlers). */
    public StickerHandlers.Data stickers;
    /** Reward ranges of channel messages (RewardHandlers). */
    public RewardHandlers.Data rewards;
    /** Where users last said they were (NearbyHandlers). */
    public NearbyHandlers.Data nearby;
    /** The bot square's categories (BotHandlers). */
    public BotHandlers.Data bots;
    /** Emoji statuses: each user's own and the one in use (StatusHandlers). */
    public StatusHandlers.Data statuses;
    /** Anti-fraud notices, who closed them, dialogs' auto-delete times (ChatExtrasHandlers). */
    public ChatExtrasHandlers.Data chatExtras;
    /** The ads served and the ad events counted (AdHandlers). */
    public AdHandlers.Data ads;
    /** The mini-program center's programs on offer (MiniProgramHandlers). */
    public MiniProgramHandlers.Data miniPrograms;
    /** Moments, their files' names, comments and votes, notifications, settings and covers (MomentsGrpcServer, MomentsFeed). */
    public MomentsGrpcServer.Data moments;
    /** The entries of the game center, live streaming and app market pages (WebPages). */
    public WebPages.Data webPages;
    /** The new-user guidance, the anti-fraud reminder's interval and the web hosts (GuidanceHandlers). */
    public GuidanceHandlers.Data guidance;
    /** Each user's stories (StoryHandlers). */
    public StoryHandlers.Data stories;
    /** The knock-knock queue, the pairs' chats and the tips (KnockHandlers). */
    public KnockHandlers.Data knock;
    /** The recommendations each user removed (RecommendHandlers). */
    public RecommendHandlers.Data recommend;
    /** The chat wallpapers on offer and the app's newest version (SettingsHandlers). */
    public SettingsHandlers.Data settings;
    /** Secret chats: their two users, state and public values (SecretChatHandlers). */
    public SecretChatHandlers.Data secretChats;

    private transient File file;
    private static final Gson gson = new GsonBuilder().setPrettyPrinting().create();

    public static Store load(File file) throws IOException {
        Store store = null;
        if (file.exists()) {
            try (Reader in = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
                store = gson.fromJson(in, Store.class);
            }
        }
        if (store == null) {
            store = new Store();
        }
        store.file = file;
        return store;
    }

    /** The state file; files kept beside it go in its folder. */
    public File file() {
        return file;
    }

    public void save() {
        try {
            File parent = file.getAbsoluteFile().getParentFile();
            parent.mkdirs();
            File temp = new File(parent, file.getName() + ".tmp");
            try (Writer out = Files.newBufferedWriter(temp.toPath(), StandardCharsets.UTF_8)) {
                gson.toJson(this, out);
            }
            Files.move(temp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            StandInServer.log("cannot save " + file + ": " + e);
        }
    }

    public User userByPhone(String phone) {
        String digits = digits(phone);
        for (User u : users.values()) {
            if (!digits.isEmpty() && digits.equals(digits(u.phone))) {
                return u;
            }
        }
        return null;
    }

    public User userByEmail(String email) {
        for (User u : users.values()) {
            if (!u.email.isEmpty() && u.email.equalsIgnoreCase(email.trim())) {
                return u;
            }
        }
        return null;
    }

    /** The user an account name means: an e-mail address, a phone number or a username. */
    public User userByAccount(String account) {
        if (account == null || account.trim().isEmpty()) {
            return null;
        }
        if (account.contains("@")) {
            return userByEmail(account);
        }
        User user = userByPhone(account);
        if (user != null) {
            return user;
        }
        for (User u : users.values()) {
            if (!u.username.isEmpty() && u.username.equalsIgnoreCase(account.trim())) {
                return u;
            }
        }
        return null;
    }

    public static String digits(String phone) {
        return phone == null ? "" : phone.replaceAll("[^0-9]", "");
    }
}
