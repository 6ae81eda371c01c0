/*
 * Turns a semicolon-separated sound list into resource paths and hands them to a new
 * SoundPlayTask, which it registers on the owning MessageBus, loads through SoundCache and then
 * closes.
 */
package unnamed;

class SoundLoadTask implements Task {
  private String soundList;
  private final MessageBus owner;

  public SoundLoadTask(MessageBus owner, String soundList) {
    this.owner = owner;
    this.soundList = soundList;
  }

  public void run() {
    String[] tmpSoundList = StringUtil.split(this.soundList, ';');
    String[] list = new String[tmpSoundList.length];
    int realCount = 0;
    SoundCache cache = SoundCache.getInstance();

    // Only entries starting with w: are kept, as /name.mp3; "w:a;x;w:b" yields /a.mp3, /b.mp3, one
    // null slot and realCount 2.
    for(int i = 0; i < tmpSoundList.length; i++) {
      if(tmpSoundList[i].startsWith("w:")) {
        tmpSoundList[i] = tmpSoundList[i].substring(2);
        list[realCount] = new StringBuffer().append("/").append(tmpSoundList[i]).append(".mp3").toString();
        realCount++;
      }
    }

    // The callback is set first because the next two lines fetch it back from the bus.
    MessageBus.setCallback(this.owner, new SoundPlayTask(this.owner, list, realCount));
    cache.load(MessageBus.getCallback(this.owner));
    MessageBus.getCallback(this.owner).close();
  }
}
