/*
 * Adds close2 and flushPrimary calls on a SocketConnection to each lifecycle event before
 * delegating to SocketSessionBase. Six flags, read once from Config when the class loads, choose
 * which events make those calls. pendingReset is set on connect, on reconnect and on resume of an
 * open session, then consumed by setActive.
 */
package com.soldanor.net.channel;

import com.soldanor.init.Config;

import java.net.SocketException;

public class SocketSession extends SocketSessionBase {
   private final SocketConnection connection;
   public static final boolean fallbackEnabled;
   public static final boolean pauseEnabled;
   public static final boolean resumeOnMarker;
   public static final boolean gateWrites;
   public static final boolean idleOnDrain;
   public static final boolean flushOnClose;
   /**
    * Cleared only in setActive: always on deactivation, and on activation only when ServerConfig
    * returns arguments.
    */
   private boolean pendingReset = false;

   public SocketSession(SocketConnection connection) throws SocketException {
      super(connection.getSocket());
      this.connection = connection;
   }

   public void setActive(boolean active) {
      String[] args = ServerConfig.getArguments();
      // With gateWrites, a pending reset triggers close2 on activation; if the arguments are null
      // the flag survives, and the next activation repeats the call.
      if (active) {
         if (this.pendingReset && gateWrites) {
            this.connection.close2(false, true);
            if (args != null) {
               this.pendingReset = false;
            }
         }
      } else {
         this.pendingReset = false;
      }

      // This check runs after the branch above, so one activation can issue close2 twice.
      if (pauseEnabled) {
         this.connection.close2(false, false);
      }

   }

   public void onIdle() {
      if (pauseEnabled) {
         this.connection.flushPrimary(false);
      }

   }

   public void setSuspended(boolean suspended) {
      if (pauseEnabled) {
         this.connection.flush(suspended);
      }

   }

   @Override
   public void onConnect() {
      this.pendingReset = true;
      if (gateWrites) {
         this.connection.close2(false, true);
      }

      if (gateWrites) {
         this.connection.flushPrimary(false);
      }

      super.onConnect();
   }

   @Override
   public void onReconnect(boolean reconnect) {
      this.pendingReset = true;
      if (gateWrites) {
         this.connection.close2(false, true);
      }

      super.onReconnect(reconnect);
   }

   @Override
   public void onResume() {
      String[] args = ServerConfig.getArguments();
      // An open session with gateWrites and non-null arguments falls through to the resumeOnMarker
      // close2. Without gateWrites or arguments it breaks out early, and a closed session goes
      // straight to that check.
      resume: {
         if (this.isOpen()) {
            this.pendingReset = true;
            if (!gateWrites) {
               break resume;
            }

            this.connection.close2(false, true);
            if (args == null) {
               break resume;
            }
         }

         if (resumeOnMarker) {
            this.connection.close2(false, true);
         }
      }

      // Sits outside the block, so it runs on every path when resumeOnMarker is set.
      if (resumeOnMarker) {
         this.connection.flushPrimary(false);
      }

      super.onResume();
   }

   @Override
   public void onDrain() {
      if (idleOnDrain) {
         this.connection.flushPrimary(false);
      }

      super.onDrain();
   }

   @Override
   public void onClose() {
      // close2 runs only for a session that is already closed; the flush below runs whether the
      // session is open or not.
      if (!this.isOpen() && flushOnClose) {
         this.connection.close2(false, true);
      }

      if (flushOnClose) {
         this.connection.flushPrimary(false);
      }

      super.onClose();
   }

   @Override
   public void onShutdown() {
      // Same check as onClose, but shutdown does no flush.
      if (!this.isOpen() && flushOnClose) {
         this.connection.close2(false, true);
      }

      super.onShutdown();
   }

   @Override
   public void onTimeout() {
      super.onTimeout();
   }

   @Override
   public void onError() {
      // Runs regardless of any flag, before the base error handling.
      this.connection.close2(false, true);
      super.onError();
   }

   static {
      // Decode the packed key strings, then read the flags from them.
      String[] keys = new String[6];
      int count = 0;
      String packed = "";
      int packedLength = "".length();
      char chunkLength = '$';
      // Starts at -1 because substring pre-increments it, which also skips the length character
      // that precedes each later chunk.
      int pos = -1;
      int seed = 61;
      boolean lastPart = false;
      while (true) {
         char[] chars = packed.substring(++pos, pos + chunkLength).toCharArray();
         int index = 0;
         do {
            int mask;
            // The mask cycles through seven values by index, and each character is XORed with it
            // combined with the current seed.
            switch (index % 7) {
            case 0:
               mask = 100;
               break;
            case 1:
               mask = 78;
               break;
            case 2:
               mask = 33;
               break;
            case 3:
               mask = 127;
               break;
            case 4:
               mask = 46;
               break;
            case 5:
               mask = 45;
               break;
            default:
               mask = 58;
               break;
            }

            chars[index] = (char)(chars[index] ^ (seed ^ mask));
            index++;
         } while (index < chars.length);

         keys[count++] = new String(chars).intern();
         // The character after a chunk gives the next chunk's length. When the data runs out, a
         // second pass starts with its own seed, and the end of that pass stops the loop.
         if ((pos += chunkLength) < packedLength) {
            chunkLength = packed.charAt(pos);
            continue;
         }

         if (lastPart) {
            break;
         }

         lastPart = true;
         packed = "";
         packedLength = "".length();
         chunkLength = ' ';
         pos = -1;
         seed = 42;
      }

      // Key indexes follow decode order, not field order; each call passes an empty string and
      // true.
      fallbackEnabled = Config.getBoolean(keys[3], "", true);
      pauseEnabled = Config.getBoolean(keys[0], "", true);
      resumeOnMarker = Config.getBoolean(keys[5], "", true);
      gateWrites = Config.getBoolean(keys[2], "", true);
      idleOnDrain = Config.getBoolean(keys[1], "", true);
      flushOnClose = Config.getBoolean(keys[4], "", true);
   }
}
