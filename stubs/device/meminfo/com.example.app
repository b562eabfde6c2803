Applications Memory Usage (kB):
Uptime: 1873512 Realtime: 1873512

** MEMINFO in pid 2481 [com.example.app] **
                   Pss  Private  Private  Swapped     Heap     Heap     Heap
                 Total    Dirty    Clean    Dirty     Size    Alloc     Free
                ------   ------   ------   ------   ------   ------   ------
  Native Heap     2104     2060        0        0     8704     5932     2771
  Dalvik Heap     6236     5996        0        0    16228    15733      495
 Dalvik Other      512      512        0        0
        Stack      148      148        0        0
     .so mmap     1186      312       92        0
    .apk mmap      241        0       64        0
    .dex mmap      920        0      904        0
   Other mmap       17        4        0        0
      Unknown      683      680        0        0
        TOTAL    12047     9712     1060        0    24932    21665     3266

 Objects
               Views:       47         ViewRootImpl:        1
         AppContexts:        3           Activities:        1
              Assets:        3        AssetManagers:        3
       Local Binders:       12        Proxy Binders:       20
    Death Recipients:        0
     OpenSSL Sockets:        0
